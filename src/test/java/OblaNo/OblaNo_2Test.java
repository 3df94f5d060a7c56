/*
 * Runs the program end to end by starting Driver in a child JVM and checking its exit status, its
 * combined output and the settings file it writes. Helpers such as home, postgres and openssl fake
 * installed products by writing shell scripts or headers under the temporary folder and recording
 * variables in env, so they must run before run, which copies env into the child's environment.
 * run then fills out and settings for the assertions. Each test calls run at most once, since run
 * makes the "run" folder with newFolder, which fails if it already exists.
 */
package OblaNo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the program in a child JVM through Driver, from a temporary folder that holds copies of the
 * files it reads, with product homes made in that folder and a PATH that starts with its bin folder.
 */
public class OblaNo_2Test {

  /**
   * Each test gets a fresh root, so fake homes and scripts never carry over between tests.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Reads the names of the version file and the settings file, so the test looks where the program
   * does.
   */
  ReadProperties conf = new ReadProperties();
  File bin;
  File dir;
  /**
   * Variables added to the child's environment after the inherited product homes are removed.
   */
  Map<String, String> env = new HashMap<String, String>();
  String out;
  /**
   * Stays empty unless the child wrote the settings file, which the close test relies on.
   */
  Properties settings = new Properties();

  @Before
  public void setUp() throws IOException {
    // run puts this folder first on PATH, so scripts here are found before the system's commands.
    bin = tmp.newFolder("bin");
    // su - postgres -c CMD runs CMD as this user, so POSTGRES_HOME comes from the test's environment.
    script(new File(bin, "su"), "shift 3; exec /bin/sh -c \"$1\"");
  }

  /**
   * Writes a one-line /bin/sh script, making parent folders first so nested paths such as
   * bin/version.sh work, and marks it executable so the child can run it.
   */
  static void script(File file, String line) throws IOException {
    file.getParentFile().mkdirs();
    Files.write(file.toPath(), ("#!/bin/sh\n" + line + "\n").getBytes(StandardCharsets.UTF_8));
    file.setExecutable(true);
  }

  /** Makes a home under the temporary folder for the variable, with a command that prints the line. */
  File home(String variable, String command, String line) throws IOException {
    File home = new File(tmp.getRoot(), variable);
    // The single quotes make echo print the line unchanged; a line holding a single quote would
    // break the script.
    script(new File(home, command), "echo '" + line + "'");
    env.put(variable, home.getPath());
    return home;
  }

  void postgres(String header) throws IOException {
    // POSTGRES_HOME is the parent of include; with a null header include stays empty, which the
    // status-3 test needs.
    File include = new File(tmp.getRoot(), "POSTGRES_HOME/include");
    include.mkdirs();
    env.put("POSTGRES_HOME", include.getParent());
    if (header != null) {
      Files.write(new File(include, "pg_config.h").toPath(), header.getBytes(StandardCharsets.UTF_8));
    }
  }

  /**
   * Gives every product a version that the tests expect to count as recommended, but in homes
   * under the temporary folder, so checks report status 4.
   */
  void allRecommendedElsewhere() throws IOException {
    home("CATALINA_HOME", "bin/version.sh", "Server version: Apache Tomcat/7.0.57");
    // The phpPgAdmin folder inside htdocs makes pgadmin_status 1 in that test.
    new File(home("APACHE_HOME", "bin/httpd", "Server version: Apache/2.2.25 (Unix)"), "htdocs/phpPgAdmin").mkdirs();
    postgres("#define PG_VERSION \"9.4.26\"\n");
    script(new File(bin, "php"), "echo 'PHP 5.6.40 (cli) (built: Jan 10 2019)'");
    openssl("OpenSSL 1.0.2u  20 Dec 2019");
  }

  /** OPENSSL_HOME only has to be set; the openssl first on PATH prints the line. */
  void openssl(String line) throws IOException {
    env.put("OPENSSL_HOME", new File(tmp.getRoot(), "openssl").getPath());
    script(new File(bin, "openssl"), "echo '" + line + "'");
  }

  /** Runs Driver with the arguments (those starting with -D go to the JVM) and returns its exit status. */
  int run(String... args) throws Exception {
    // The child works in this folder, so the copied log4j setup and version file, the log and the
    // settings file are all resolved here.
    dir = tmp.newFolder("run");
    for (String name : new String[] { "log4j_setup.xml", conf.getProp("version_file") }) {
      Files.copy(Paths.get(name), dir.toPath().resolve(name));
    }
    List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
        "-Dfile.encoding=UTF-8", "-cp", System.getProperty("java.class.path")));
    List<String> driverArgs = new ArrayList<String>();
    // For example, run("-Dos.name=SunOS", "close") puts -Dos.name=SunOS before OblaNo.Driver and
    // passes only "close" to it.
    for (String arg : args) {
      (arg.startsWith("-D") ? command : driverArgs).add(arg);
    }
    command.add("OblaNo.Driver");
    command.addAll(driverArgs);
    // Stderr is merged into out.txt, so log output shows up in out too, and writing to a file
    // keeps a full pipe from blocking the child.
    ProcessBuilder builder = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
        .redirectOutput(new File(dir, "out.txt"));
    // Homes set on the machine running the tests would otherwise change the statuses the tests
    // expect.
    builder.environment().keySet().removeAll(Arrays.asList("CATALINA_HOME", "APACHE_HOME", "POSTGRES_HOME", "OPENSSL_HOME"));
    builder.environment().putAll(env);
    builder.environment().put("PATH", bin + File.pathSeparator + builder.environment().get("PATH"));
    Process process = builder.start();
    // A window that never closes fails the test after 60 seconds instead of hanging it.
    assertTrue("the program did not end", process.waitFor(60, TimeUnit.SECONDS));
    out = new String(Files.readAllBytes(new File(dir, "out.txt").toPath()), StandardCharsets.UTF_8);
    File file = new File(dir, conf.getProp("file_name"));
    if (file.exists()) {
      try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
        settings.load(reader);
      }
    }
    return process.exitValue();
  }

  void assertStates(String tomcat, String apache, String postgres, String php, String pgadmin, String openssl) {
    // out is the failure message, so a mismatch shows what the child printed.
    assertEquals(out, Arrays.asList(tomcat, apache, postgres, php, pgadmin, openssl),
        Arrays.asList(settings.getProperty("tomcat_status"), settings.getProperty("apache_status"),
            settings.getProperty("postgres_status"), settings.getProperty("php_status"),
            settings.getProperty("pgadmin_status"), settings.getProperty("openssl_status")));
  }

  @Test
  public void startOpensTheWindowOnLinuxAndClosingExitsNine() throws Exception {
    // Closing the window without a check makes the program exit with 9.
    int status = run("close");
    assertEquals(out, 9, status);
    assertTrue(out, out.contains("title ケータイ快作！ インストーラ\nbanner 580\n"));
    assertTrue(out, out.contains("JRadioButton 新規インストール\nJRadioButton 更新インストール\n"));
    assertTrue(out, out.contains("JRadioButton HTTP\nJRadioButton HTTPS\nJButton インストール設定確認\n"));
    assertFalse(out, out.contains("drive list"));
    assertTrue(settings.isEmpty());
  }

  @Test
  public void startOnAnUnsupportedOsLogsAndOpensNothing() throws Exception {
    // With no window found, Driver prints "no window" and the JVM ends normally with 0.
    int status = run("-Dos.name=SunOS", "close");
    assertEquals(out, 0, status);
    assertTrue(out, out.contains("no window"));
    String log = new String(Files.readAllBytes(new File(dir, "OblaNo.log").toPath()), StandardCharsets.UTF_8);
    assertTrue(log, log.contains("ケータイ快作！対応OSではありません。"));
  }

  @Test
  public void checkWithNothingInstalledWritesTheChoicesAndExitsZero() throws Exception {
    // update and https are clicked before the check, so both choices are written as 2.
    int status = run("update", "https", "click");
    assertEquals(out, 0, status);
    assertEquals("2", settings.getProperty("install_type"));
    assertEquals("2", settings.getProperty("install_protocol"));
    assertTrue(settings.containsKey("php_status"));
    // php_status depends on the php found on the machine's PATH, so only its presence is checked.
    assertStates("0", "0", "0", settings.getProperty("php_status"), "0", "0");
    assertTrue(out, out.contains("インストールタイプ        ：更新インストール\nプロトコル                ：HTTPS\n"));
    assertTrue(out, out.contains("ケータイ快作！のインストールが可能です。"));
  }

  @Test
  public void checkWithRecommendedVersionsElsewhereGivesFourAndExitsOne() throws Exception {
    allRecommendedElsewhere();
    int status = run("click");
    assertEquals(out, 1, status);
    assertEquals("1", settings.getProperty("install_type"));
    assertEquals("1", settings.getProperty("install_protocol"));
    assertStates("4", "4", "4", "4", "1", "4");
    assertTrue(out, out.contains("既定のフォルダ以外にインストール済のミドルウェアをアンインストールして下さい。"));
  }

  @Test
  public void postgresHomeWithoutPgConfigGivesThreeAndNoVerdict() throws Exception {
    postgres(null);
    int status = run("click");
    assertEquals(out, 1, status);
    assertEquals("3", settings.getProperty("postgres_status"));
    assertTrue(out, out.contains("PostgreSQLインストール状況：インストール済（バージョン確認不可）"));
    assertFalse(out, out.contains("して下さい。") || out.contains("インストールが可能です"));
  }

  @Test
  public void anotherVersionIsReportedBeforeAnotherFolder() throws Exception {
    allRecommendedElsewhere();
    // Overwrites the version script, so Tomcat reports status 2 and the other-version message
    // replaces the other-folder message.
    home("CATALINA_HOME", "bin/version.sh", "Server version: Apache Tomcat/8.0.1");
    int status = run("click");
    assertEquals(out, 1, status);
    assertStates("2", "4", "4", "4", "1", "4");
    assertTrue(out, out.contains("推奨バージョン以外のインストール済ミドルウェアをアンインストールして下さい。"));
    assertFalse(out, out.contains("既定のフォルダ以外"));
  }

  @Test
  public void httpsWithAnotherOpensslVersionIsRefused() throws Exception {
    // Only the openssl on bin is faked, so openssl_status becomes 2 and HTTPS is refused.
    openssl("OpenSSL 3.0.15 3 Sep 2024");
    int status = run("https", "click");
    assertEquals(out, 1, status);
    assertEquals("2", settings.getProperty("openssl_status"));
    assertTrue(out, out.contains("推奨バージョン以外のOpenSSLがインストール済のため、SSLは利用できません。"));
    assertFalse(out, out.contains("インストールが可能です"));
  }
}
