/*
 * Stand-in for IBM's PKCS#11 provider, which comes only with IBM's JDK. On another JDK it configures
 * the JDK's SunPKCS11 provider with the given config file, once per file, installs it, and hands its
 * services on to it; KeyStore "PKCS11IMPLKS" is that token's PKCS11 key store.
 */
package com.ibm.crypto.pkcs11impl.provider;

import java.security.Provider;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

public class IBMPKCS11Impl extends Provider {

    private static final long serialVersionUID = 1L;

    private static final Map<String, Provider> tokens = new HashMap<String, Provider>();

    private final Provider token;

    public IBMPKCS11Impl(String configPath) {
        super("IBMPKCS11Impl", "1.0", "Stand-in for IBM's PKCS#11 provider, backed by the JDK's SunPKCS11");
        synchronized (tokens) {
            if (!tokens.containsKey(configPath)) {
                Provider configured = Security.getProvider("SunPKCS11").configure(configPath);
                Security.addProvider(configured);
                tokens.put(configPath, configured);
            }
            token = tokens.get(configPath);
        }
    }

    @Override
    public Service getService(String type, String algorithm) {
        if (type.equals("KeyStore") && algorithm.equalsIgnoreCase("PKCS11IMPLKS")) {
            return token.getService(type, "PKCS11");
        }
        return token.getService(type, algorithm);
    }
}
