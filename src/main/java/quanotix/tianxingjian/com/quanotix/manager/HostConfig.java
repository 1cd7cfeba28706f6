package quanotix.tianxingjian.com.quanotix.manager;

/**
 * Where the app's API lives. A setting: the system property quanotix.host, this machine by default.
 */
public class HostConfig {
    public static String host = System.getProperty("quanotix.host", "http://127.0.0.1:8080/");
}
