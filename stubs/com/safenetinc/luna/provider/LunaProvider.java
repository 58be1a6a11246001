/*
 * Stand-in for the SafeNet Luna HSM's JCA provider, which comes with the HSM's client software.
 * The HSM is a device: this stand-in plays it with a PKCS#11 token. It configures the JDK's SunPKCS11
 * provider from the file named by the system property luna.config, once, installs it, and hands its
 * services on to it; KeyStore "Luna" is that token's PKCS11 key store.
 */
package com.safenetinc.luna.provider;

import java.security.Provider;
import java.security.Security;

public class LunaProvider extends Provider {

    private static final long serialVersionUID = 1L;

    private static Provider token = null;

    public LunaProvider() {
        super("LunaProvider", "1.0", "Stand-in for the SafeNet Luna provider, backed by a PKCS#11 token");
        synchronized (LunaProvider.class) {
            if (token == null) {
                token = Security.getProvider("SunPKCS11").configure(System.getProperty("luna.config"));
                Security.addProvider(token);
            }
        }
    }

    @Override
    public Service getService(String type, String algorithm) {
        if (type.equals("KeyStore") && algorithm.equalsIgnoreCase("Luna")) {
            return token.getService(type, "PKCS11");
        }
        return token.getService(type, algorithm);
    }
}
