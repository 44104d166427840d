/*
 * A stand-in for the device-management agent, the host that configures the app. The real agent is
 * another app on the device; this one lives in the Robolectric test process. It installs the
 * agent's package (with a version name, which the app's McAgentCompatibilityManager compares)
 * and registers the agent's configuration provider (AgentConfigurationProvider), through which
 * it hands the app a real configuration XML and the device facts: enrolled, device administrator
 * active, device id, support contact. The app reads them with its own code
 * (StartupManager.readConfiguration, ConfigXmlParser, DeviceInfoReader). It also registers the
 * agent's debug report provider (AgentDebugReportProvider), which takes the reports the app sends.
 *
 * The configuration comes from the template stubs/java/stubs/agent/config.xml, whose ${KEY}
 * values (repository URLs on loopback, credentials) configuration(...) fills in.
 */
package stubs.agent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.quaritor.securecontentlibrary.common.ContentLibraryConstants;

import org.robolectric.Robolectric;

public class AgentStandIn {

    public static final String PACKAGE = ContentLibraryConstants.McPackageNames.MOBICONTROL_PACKAGE;
    /** The authority of CONFIGURATION_URI_PREFIX. */
    public static final String CONFIGURATION_AUTHORITY = "net.quaritor.mobicontrol.contentvault.configuration";
    public static final String VERSION = "2025.1.0 Build 4210";
    public static final String TEMPLATE = "stubs/java/stubs/agent/config.xml";

    private volatile String configurationXml;
    private AgentDebugReportProvider debugReports;
    private final Map<String, String> deviceFacts = new LinkedHashMap<>();
    private final Map<String, String> supportFacts = new LinkedHashMap<>();

    private AgentStandIn(String configurationXml) {
        this.configurationXml = configurationXml;
        deviceFacts.put("deviceId", "stand-in-device-0001");
        deviceFacts.put("isEnrolled", "true");
        deviceFacts.put("isAdminActive", "true");
        supportFacts.put("supportCompanyName", "Quaritor IT Service Desk");
        supportFacts.put("supportCompanyTelephoneNumber", "+1 555 0100");
        supportFacts.put("supportCompanyEmail", "servicedesk@example.com");
        supportFacts.put("supportCompanyIconPath", "");
    }

    /**
     * Installs the agent on the Robolectric device: its package, with VERSION as version name, its
     * configuration provider, which serves the given XML, and its debug report provider.
     */
    public static AgentStandIn install(Application application, String configurationXml) {
        AgentStandIn agent = new AgentStandIn(configurationXml);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = PACKAGE;
        packageInfo.versionName = VERSION;
        packageInfo.applicationInfo = new ApplicationInfo();
        packageInfo.applicationInfo.packageName = PACKAGE;
        shadowOf(application.getPackageManager()).installPackage(packageInfo);
        AgentConfigurationProvider provider =
                Robolectric.setupContentProvider(AgentConfigurationProvider.class, CONFIGURATION_AUTHORITY);
        provider.setAgent(agent);
        agent.debugReports = Robolectric.setupContentProvider(AgentDebugReportProvider.class, AgentDebugReportProvider.AUTHORITY);
        return agent;
    }

    /**
     * The template with each ${KEY} replaced by its value.
     */
    public static String configuration(Map<String, String> values) {
        String xml;
        try {
            xml = new String(Files.readAllBytes(templatePath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (Map.Entry<String, String> value : values.entrySet()) {
            xml = xml.replace("${" + value.getKey() + "}", value.getValue());
        }
        return xml;
    }

    /**
     * The template with the WebDAV repository at webDavUrl (domain CORP) and the second one
     * ("team") at teamUrl, signed in with teamUser and teamPassword.
     */
    public static String configuration(String webDavUrl, String teamUrl, String teamUser, String teamPassword) {
        Map<String, String> values = new LinkedHashMap<>();
        values.put("WEBDAV_URL", webDavUrl);
        values.put("DOMAIN", "CORP");
        values.put("NEXTCLOUD_URL", teamUrl);
        values.put("NEXTCLOUD_USER", teamUser);
        values.put("NEXTCLOUD_PASSWORD", teamPassword);
        return configuration(values);
    }

    private static Path templatePath() {
        Path path = Paths.get(TEMPLATE);
        String basedir = System.getProperty("basedir");
        return Files.exists(path) || basedir == null ? path : Paths.get(basedir, TEMPLATE);
    }

    /** Replaces the configuration the agent hands out, as an administrator changing the profile. */
    public void setConfigurationXml(String configurationXml) {
        this.configurationXml = configurationXml;
    }

    /** Sets a device fact (deviceId, isEnrolled, isAdminActive). */
    public synchronized void setDeviceFact(String key, String value) {
        deviceFacts.put(key, value);
    }

    /** The debug reports the app sent, as files in the folder where the agent keeps them. */
    public List<File> getDebugReports() {
        return debugReports.getReports();
    }

    String getConfigurationXml() {
        return configurationXml;
    }

    synchronized Map<String, String> getDeviceFacts() {
        return new LinkedHashMap<>(deviceFacts);
    }

    synchronized Map<String, String> getSupportFacts() {
        return new LinkedHashMap<>(supportFacts);
    }
}
