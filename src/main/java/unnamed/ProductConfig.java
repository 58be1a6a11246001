package unnamed;

/**
 * Settings of the product, read from system properties.
 */
public class ProductConfig {

    /**
     * @return the PKCS#11 provider class name (system property pkcs11.provider.class), or null when unset
     */
    public static String getProductClassName() {
        return System.getProperty("pkcs11.provider.class");
    }
}
