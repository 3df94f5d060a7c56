/*
 * Reads one setting from a classpath properties resource, reloading the resource on every lookup.
 */
package OblaNo;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.log4j.Logger;

class ReadProperties {
    static Logger log = Logger.getLogger(OblaNo_2.class.getName());


    // Loads config.properties from the classpath and returns the value for the key; exits if it cannot be read.
    public String getProp(String key) {
        Properties conf = new Properties();
        // Looked up through OblaNo_2's class loader, so the resource must be visible to that
        // loader.
        InputStream is = OblaNo_2.class.getClassLoader().getResourceAsStream("config.properties");
        try (InputStreamReader reader = new InputStreamReader(is)) {
            conf.load(reader);
        } catch (Exception e) {
            log.error("Exception ", e);
            System.exit(1);
        }
		// Returns null when the key is absent.
		return conf.getProperty(key);	
    }


}
