/*
 * Shows a small Swing window that asks for an install type, a protocol and, on Windows, a target
 * drive. It then probes the machine for Tomcat, Apache HTTP Server, PostgreSQL and OpenSSL, plus
 * PHP and phpPgAdmin on Linux, and reports what it finds. main records the OS in static flags that
 * both the constructor and the button handler read, so the flags must be set before the frame is
 * built. A click runs actionPerformed, which shells out through cmdExecute and sorts each product
 * into a one-character state using chkInstall and chkVersion. It then writes the choices and
 * states to a settings file, prints a summary, and ends the JVM with exit status 0 or 1.
 */
package OblaNo;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Properties;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.filechooser.FileSystemView;

import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * 快作モバイル＋インストールクラス
 */
public class OblaNo_2 extends JFrame implements ActionListener {

  /** serialVersionUID */
  private static final long serialVersionUID = -854874306608106530L;

  /** ＯＳ判断Flg */
  private static boolean blnWindows = false;
  /**
   * main sets exactly one of these two flags before the frame exists. When os.name matches neither
   * prefix, main throws and no window is created.
   */
  private static boolean blnLinux = false;
  
  /** レジストリ：アンインストール */
  public static final String REG_UNINSTALL = "HKEY_LOCAL_MACHINE\\Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall";

  /** ログ */
  static Logger log = Logger.getLogger(OblaNo_2.class.getName());
  
  /** Config */
  JRadioButton jrNew = new JRadioButton("新規インストール");
  JRadioButton jrUpdate = new JRadioButton("更新インストール");
  JRadioButton jrHttp = new JRadioButton("HTTP");
  JRadioButton jrHttps = new JRadioButton("HTTPS");
  /**
   * Built only when blnWindows is true, and actionPerformed reads it only under the same flag, so
   * on Linux it stays null and is never touched.
   */
  JComboBox combo;
  ArrayList<String> jrDrive = new ArrayList<String>();
  
  /**
   * Holds the selected root as getDrive produced it, for example C:\; only its first two
   * characters feed the default-location checks.
   */
  String strInstallDrive = "";
  /**
   * Type and protocol are each stored as "1" or "2" and written to the settings file unchanged.
   */
  String strInstallType = "";
  String strInstallProtocol = "";
  /**
   * Each product state holds one code: 0 not installed, 1 recommended version in the default
   * location, 2 another version, 3 installed but version or location not confirmable, 4
   * recommended version elsewhere. A product the current OS never checks keeps the empty string.
   */
  String strTomcatState = "";
  String strApacheState = "";
  String strPostgresState = "";
  String strPhpState = "";
  String strPgadminState = "";
  String strOpenState = "";
  /**
   * Scratch value shared by chkInstall and actionPerformed. chkInstall overwrites it with the last
   * non-blank output line, and the Linux checks read it right afterwards as the product's home
   * folder, so no other chkInstall call may come between the two.
   */
  String strHomePath = "";
  
  /**
   * Only outputConsole sets this to true, when installation can go ahead; the finally block of
   * actionPerformed turns it into exit status 0, and anything else gives 1.
   */
  boolean blnReturn = false;

  /**
   * Supplies the OS prefixes, file names, registry and search strings by key. It is created when
   * the class loads, so it is ready before main runs.
   */
  static ReadProperties clsProp = new ReadProperties();

  /**
   * メインメソット
   * 
   * @param args
   */
  public static void main(String[] args) {

    // The setup file path is relative, so log4j looks it up in the directory the program is
    // started from.
    DOMConfigurator.configure("log4j_setup.xml");
    log.info("快作モバイル＋インストールjar開始");
    String strOSName = null;
    
    try {
      
      // OS取得
      strOSName = System.getProperty("os.name");

      // A missing or empty os.name is handled like an unsupported OS: the exception skips window
      // creation and is only logged.
      if (strOSName == null || strOSName.equals("")) {
        throw new Exception("OS取得に失敗しました。");
      }

      // The match is by prefix, so any os.name that begins with the configured text counts as that
      // OS.
      if (strOSName.startsWith(clsProp.getProp("os_windows"))) {
        
        //Windowsの場合
        blnWindows = true;

      } else if (strOSName.startsWith(clsProp.getProp("os_linux"))) {
        
        //Linuxの場合
        blnLinux = true;

      } else {
        
        //それ以外の場合
        throw new Exception("ケータイ快作！対応OSではありません。");
      }

      // The OS flags are already set at this point, and the constructor depends on them to decide
      // whether to build the drive selector.
      OblaNo_2 frame = new OblaNo_2();

      // 終了処理
      frame.addWindowListener(new WindowAdapter() {
        public void windowClosing(WindowEvent e) {
          // Closing the window without pressing the button exits with 9, which differs from the 0
          // and 1 used after a check has run.
          System.exit(9);
        }
      });

      frame.setTitle("ケータイ快作！ インストーラ");
      // デフォルトのサイズと座標
      frame.setSize(580, 400);
      // サイズ変更不可
      frame.setResizable(false);
      // 画面中央に表示
      frame.setLocationRelativeTo(null);
      frame.setVisible(true);
      
    } catch (Exception e) {

      // Any failure before setVisible ends main with only a log entry, and no window is shown.
      log.error("Exception ", e);
    }
  }

  /**
   * レイアウト 画面デザイン。
   */
  OblaNo_2() {
    
    // Sections are added to jpMain in the order type, protocol, drive, matching the 1-2-3
    // numbering in their labels; the drive rows are added only on Windows.
    JPanel jpMain = new JPanel();
    JPanel jpTitle = new JPanel();
    JPanel jpDescription = new JPanel();
    JPanel jpDrive = new JPanel();
    JPanel jpDescription2 = new JPanel();
    JPanel jpType = new JPanel();
    JPanel jpDescription3 = new JPanel();
    JPanel jpProtocol = new JPanel();    
    JPanel jpBreak = new JPanel();
    JPanel jpBreak2 = new JPanel();
    JPanel jpBreak3 = new JPanel();

    // Title
    java.net.URL url = getClass().getClassLoader().getResource("resource/kaisaku.png");
    // The banner image is looked up on the class path under resource/, so it has to be packaged
    // with the classes.
    ImageIcon title = new ImageIcon(url);
    JLabel jlTitle = new JLabel(title);

    jpTitle.setLayout(new GridLayout(1, 1));
    jpTitle.add(jlTitle);

    // Description
    JLabel jlDescription = new JLabel("3.インストールドライブを選択して下さい。　");
    jlDescription.setFont(new Font("Dialog", Font.PLAIN, 18));
    jpDescription.setLayout(new GridLayout(1, 1));
    jpDescription.add(jlDescription);

    // Drive
    if (blnWindows) {
      // getDrive returns the local-disk roots in File.listRoots order; a JComboBox starts with its
      // first item selected, so a drive is chosen by default whenever the list is not empty.
      ArrayList<String> driveArray = getDrive();
      jpDrive.setLayout(new GridLayout(1, driveArray.size()));
      combo = new JComboBox(driveArray.toArray());
      jpDrive.add(combo);
    }
    
    // Break
    JLabel jlBreak = new JLabel("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000");
    // Filler label placed between sections. jpMain uses JPanel's default FlowLayout, which wraps
    // components by width, so the length of this label's text affects where the next section
    // starts.
    jlBreak.setFont(new Font("Dialog", Font.PLAIN, 15));
    jpBreak.setLayout(new GridLayout(1, 1));
    jpBreak.add(jlBreak);
    
    // Description2
    JLabel jlDescription2 = new JLabel("1.インストールタイプを選択して下さい。　　");
    jlDescription2.setFont(new Font("Dialog", Font.PLAIN, 18));
    jpDescription2.setLayout(new GridLayout(1, 1));
    jpDescription2.add(jlDescription2);

    // Type
    jpType.setLayout(new GridLayout(1, 2));
    jpType.add(jrNew);
    jpType.add(jrUpdate);
    
    // The ButtonGroup makes the two type buttons mutually exclusive. Because New is preselected,
    // one of them is always selected, so strInstallType always becomes 1 or 2.
    ButtonGroup bgType = new ButtonGroup();
    bgType.add(jrNew);
    bgType.add(jrUpdate);
    
    jrNew.setSelected(true);
    
    // Break2
    JLabel jlBreak2 = new JLabel("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000");
    jlBreak2.setFont(new Font("Dialog", Font.PLAIN, 15));
    jpBreak2.setLayout(new GridLayout(1, 1));
    jpBreak2.add(jlBreak2);
    
    // Description3
    JLabel jlDescription3 = new JLabel("　　　　2.プロトコルを選択して下さい。　　　　　　　　　　");
    jlDescription3.setFont(new Font("Dialog", Font.PLAIN, 18));
    jpDescription3.setLayout(new GridLayout(1, 1));
    jpDescription3.add(jlDescription3);
    
    // Protocol
    jpProtocol.setLayout(new GridLayout(1, 2));
    jpProtocol.add(jrHttp);
    jpProtocol.add(jrHttps);
    
    ButtonGroup bgProtocol = new ButtonGroup();
    bgProtocol.add(jrHttp);
    bgProtocol.add(jrHttps);
    
    // HTTP is preselected for the same reason, so a protocol value always exists when the button
    // is pressed.
    jrHttp.setSelected(true);
    
    // Break3
    JLabel jlBreak3 = new JLabel("\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000\u3000");
    jlBreak3.setFont(new Font("Dialog", Font.PLAIN, 15));
    jpBreak3.setLayout(new GridLayout(1, 1));
    jpBreak3.add(jlBreak3);

    jpMain.add(jpDescription2);
    jpMain.add(jpType);
    jpMain.add(jpBreak2);
    jpMain.add(jlDescription3);
    jpMain.add(jpProtocol);
    jpMain.add(jpBreak3);
    
    // On Linux the drive section is left out entirely, which is why combo stays null there.
    if (blnWindows) {
      jpMain.add(jpDescription);
      jpMain.add(jpDrive);
      jpMain.add(jpBreak);
    }

    // Button
    JButton bjStart = new JButton("インストール設定確認");
    // The frame itself handles the click. actionPerformed therefore runs on the event-dispatch
    // thread, and the window stays unresponsive until the checks finish and the JVM exits.
    bjStart.addActionListener(this);
    JPanel jpButton = new JPanel();

    jpButton.add(bjStart);

    getContentPane().add(jpTitle, BorderLayout.PAGE_START);
    getContentPane().add(jpMain, BorderLayout.CENTER);
    getContentPane().add(jpButton, BorderLayout.PAGE_END);
  }

  /**
   * ボタン押下時の処理
   * 
   * @param event
   *          イベント情報
   */
  public void actionPerformed(ActionEvent event) {

    // All checks run inside one try. Any exception skips the settings file and the summary; the
    // finally block still exits, with status 1 because blnReturn is still false.
    String strServiceName = "";
    String strInstallPath = "";
    String strExeCommand = "";
    String [] arrInstallPath = null;
    
    int index = -1;

    ArrayList<String> arrExeResult = new ArrayList<String>();

    try {

      if (blnWindows) {
        // The selections are copied into fields first so that outputSettingFile and outputConsole
        // can use them later.
        strInstallDrive = (String) combo.getSelectedItem();
      }
      if (jrNew.isSelected()) {
        strInstallType = "1";
      } else if (jrUpdate.isSelected()) {
        strInstallType = "2";
      } 
      if (jrHttp.isSelected()) {
        strInstallProtocol = "1";
      } else if (jrHttps.isSelected()) {
        strInstallProtocol = "2";
      } 
      
      InputStream ins = new BufferedInputStream(new FileInputStream(clsProp.getProp("version_file")));
      // Every chkVersion call below takes its expected version string from this bundle, using keys
      // prefixed win_ or linux_.
      ResourceBundle bundle = new PropertyResourceBundle(ins);

      if (blnWindows) {

        // Keeps the drive letter and colon, so C:\ becomes C:, which prefixes the default-location
        // patterns below.
        String selectedDrive = strInstallDrive.substring(0, 2);
        
        // レジストリ：Tomcatインストールチェック
        arrExeResult = cmdExecute(new String[] { "cmd", "/c", "reg", "query", REG_UNINSTALL, "/s", "|",
            "find", "\"" + "DisplayName" + "\"", "|", "find", "\"Apache Tomcat\"" });

        // This is used as a regex, not as a plain path: each doubled backslash in the resulting
        // string matches one literal backslash. With drive C:, it matches a binary path containing
        // C:\Program Files\Apache Software Foundation\Tomcat 7.0.
        String strTomcatInstallDefault = selectedDrive + "\\\\Program Files\\\\Apache Software Foundation\\\\Tomcat 7.0";

        // Here chkInstall only answers whether the registry search printed any line; the
        // strHomePath it sets is replaced below. cmd /c runs the remaining arguments as one
        // command line, which is what makes the | entries work as pipes.
        if (chkInstall(arrExeResult)) {
          
          // Only the first service whose name contains Tomcat but not Apache is used. For a line
          // such as SERVICE_NAME: Tomcat7, the text after the colon and space gives Tomcat7. An
          // empty look-up here or below leaves the path, and so the home path, empty: state 3.
          arrExeResult = cmdExecute(new String[] { "cmd", "/c", "sc", "query", "state=", "all", "|", "findstr",
              "/i", "SERVICE_NAME", "|", "findstr", "/i", "Tomcat", "|", "findstr", "/v", "/i", "Apache" });

          index = arrExeResult.isEmpty() ? -1 : arrExeResult.get(0).indexOf(": ");

          // サービス名取得
          strServiceName = arrExeResult.isEmpty() ? "" : arrExeResult.get(0).substring(index + 2);
          
          arrExeResult = cmdExecute(new String[] { "cmd", "/c", "sc", "qc", strServiceName, "|", "findstr",
              "/i", "BINARY_PATH_NAME" });

          // Tomcatインストールパス取得
          index = arrExeResult.isEmpty() ? -1 : arrExeResult.get(0).indexOf(": ");
          // The value after BINARY_PATH_NAME : is the quoted executable path plus any arguments;
          // it is kept whole for the default-location test.
          strInstallPath = arrExeResult.isEmpty() ? "" : arrExeResult.get(0).substring(index + 2);
          arrInstallPath = strInstallPath.split("\\\\");
          strHomePath = "";
          // Rebuilds the home folder from the segments before the first bin segment, dropping
          // quotes. For example, "C:\Program Files\Apache Software Foundation\Tomcat
          // 7.0\bin\Tomcat7.exe" //RS//Tomcat7 gives C:\Program Files\Apache Software
          // Foundation\Tomcat 7.0. If there is no bin segment, every segment is joined back.
          for (int i = 0; i < arrInstallPath.length; i++) {
            if (arrInstallPath[i].equals("bin")) {
              break;
            } else {
              if (i != 0) {
                strHomePath = strHomePath + "\\" + arrInstallPath[i].replace("\"", "");
              } else {
                strHomePath = arrInstallPath[i].replace("\"", "");
              }
            }
          }
          
          // An empty home path means nothing could be parsed from the service binary path, and
          // that is reported as state 3.
          if (!strHomePath.equals("")) {
            
            // The version is read from webapps\ROOT\RELEASE-NOTES.txt under the home path. No line
            // or a blank first line from the directory search means the file was not found, which
            // gives state 3.
            arrExeResult = cmdExecute(new String[] { "cmd", "/c", "dir",  "\"" + strHomePath + "\\webapps\\ROOT" + "\"", "|", "find", "\"" + "RELEASE-NOTES.txt" + "\"" });
            
            if (arrExeResult.isEmpty() || arrExeResult.get(0) == null || arrExeResult.get(0).equals("")) {
              
              strTomcatState = "3";
            } else {
            
              // findstr /c: treats the configured text as one literal phrase, and chkVersion then
              // requires that same line to contain the expected version as well.
              arrExeResult = cmdExecute(new String[] { "cmd", "/c", "findstr", "/c:" + clsProp.getProp("search_tomcat_windows"), "\"" + strHomePath +  "\\webapps\\ROOT\\RELEASE-NOTES.txt" + "\"" });
            
              if (chkVersion(arrExeResult, clsProp.getProp("search_tomcat_windows"),bundle.getString("win_tomcat_version"))) {

                // The default-location test runs against the full service binary path, not against
                // the trimmed home path.
                if (strInstallPath.matches(".*" + strTomcatInstallDefault + ".*")) {
                  strTomcatState = "1";
                } else {
                  strTomcatState = "4";
                }
              } else {
                strTomcatState = "2";
              }
            }
          } else {
        
            strTomcatState = "3";
          }

        } else {

          strTomcatState = "0";
        }

        // レジストリ：Apacheインストールチェック
        String strApacheInstallDefault = "";
        
        // ProgramFiles(x86) is defined on 64-bit Windows. In that case the Apache entries are
        // looked up under the Wow6432Node uninstall key and the default folder is Program Files
        // (x86); the else branch simply covers the opposite case.
        if (System.getenv("ProgramFiles(x86)") != null)
        {
           arrExeResult = cmdExecute(new String[] { "cmd", "/c", "reg", "query", "HKEY_LOCAL_MACHINE\\Software\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall", "/s", "|",
               "find", "\"" + "DisplayName" + "\"", "|", "find", "\"Apache HTTP Server\"" });
              // The parentheses are escaped because this string is later used as a regex in
              // matches.
              strApacheInstallDefault = selectedDrive + "\\\\Program Files \\(x86\\)\\\\Apache Software Foundation\\\\Apache2.2";
        }
        else if (System.getenv("ProgramFiles(x86)") == null)
        {
           arrExeResult = cmdExecute(new String[] { "cmd", "/c", "reg", "query", REG_UNINSTALL, "/s", "|",
                   "find", "\"" + "DisplayName" + "\"", "|", "find", "\"Apache HTTP Server\"" });
              strApacheInstallDefault = selectedDrive + "\\\\Program Files\\\\Apache Software Foundation\\\\Apache2.2";
        }
        
        if (chkInstall(arrExeResult)) {
          // This mirrors the Tomcat filter: it picks the first service name that contains Apache
          // but not Tomcat.
          arrExeResult = cmdExecute(new String[] { "cmd", "/c", "sc", "query", "state=", "all", "|", "findstr",
              "/i", "SERVICE_NAME", "|", "findstr", "/i", "Apache", "|", "findstr", "/v", "/i", "Tomcat" });

          index = arrExeResult.isEmpty() ? -1 : arrExeResult.get(0).indexOf(": ");

          // サービス名取得
          strServiceName = arrExeResult.isEmpty() ? "" : arrExeResult.get(0).substring(index + 2);
          arrExeResult = cmdExecute(new String[] { "cmd", "/c", "sc", "qc", strServiceName, "|", "findstr",
              "/i", "BINARY_PATH_NAME" });

          // Apacheインストールパス取得
          index = arrExeResult.isEmpty() ? -1 : arrExeResult.get(0).indexOf(": ");
          strInstallPath = arrExeResult.isEmpty() ? "" : arrExeResult.get(0).substring(index + 2);
          arrInstallPath = strInstallPath.split("\\\\");
          strHomePath = "";
          for (int i = 0; i < arrInstallPath.length; i++) {
            if (arrInstallPath[i].equals("bin")) {
              break;
            } else {
              if (i != 0) {
                strHomePath = strHomePath + "\\" + arrInstallPath[i].replace("\"", "");
              } else {
                strHomePath = arrInstallPath[i].replace("\"", "");
              }
            }
          }
          
          if (!strHomePath.equals("")) {
            
            // The Apache version comes from running httpd -v in the bin folder under the home
            // path, and chkVersion examines only its standard output.
            arrExeResult = cmdExecute(new String[] { "cmd", "/c", "\"" + strHomePath + "\\bin\\httpd" + "\"",
                "-v" });

            if (chkVersion(arrExeResult, clsProp.getProp("search_apache_windows"),
                bundle.getString("win_apache_version"))) {

              if (strInstallPath.matches(".*" + strApacheInstallDefault + ".*")) {
                strApacheState = "1";
              } else {
                strApacheState = "4";
              }
            } else {
              strApacheState = "2";
            }
          } else {

            strApacheState = "3";
          }

        } else {

          strApacheState = "0";
        }

        // レジストリ：Postgresインストールチェック
        arrExeResult = cmdExecute(new String[] { "cmd", "/c", "reg", "query", REG_UNINSTALL, "/s", "|",
            "findstr", "\"" + "DisplayName" + "\"", "|", "findstr", "\"" + 
            clsProp.getProp("reg_uninstall_postgres") + "\"" });

        // Written with forward slashes because strInstallPath is converted to forward slashes
        // before the match. The trailing slash requires something to follow the 9.4 folder.
        String strPostgresInstallDefault = selectedDrive + "/Program Files/PostgreSQL/9.4/";

        if (chkInstall(arrExeResult)) {

          // The Postgres service is found with a configurable name filter, and again only the
          // first match is used.
          arrExeResult = cmdExecute(new String[] { "cmd", "/c", "sc", "query", "state=", "all", "|", "findstr",
              "/i", "SERVICE_NAME", "|", "findstr", "/i", clsProp.getProp("reg_service_postgres") });

          index = arrExeResult.isEmpty() ? -1 : arrExeResult.get(0).indexOf(": ");

          // サービス名取得
          strServiceName = arrExeResult.isEmpty() ? "" : arrExeResult.get(0).substring(index + 2);
          
          arrExeResult = cmdExecute(new String[] { "cmd", "/c", "sc", "qc", strServiceName, "5000", "|",  "findstr",
              "/i", "BINARY_PATH_NAME" });

          log.info(strServiceName + " arrExeResult=" + arrExeResult);
          // Postgresインストールパス取得
          index = arrExeResult.isEmpty() ? -1 : arrExeResult.get(0).indexOf(": ");
          strInstallPath = arrExeResult.isEmpty() ? "" : arrExeResult.get(0).substring(index + 2);
          // Backslashes become forward slashes first, so the split uses / while the rebuilt home
          // path is still joined with backslashes. For example, C:/Program
          // Files/PostgreSQL/9.4/bin/pg_ctl.exe gives C:\Program Files\PostgreSQL\9.4.
          strInstallPath = strInstallPath.replaceAll("\\\\", "/");
          arrInstallPath = strInstallPath.split("/");
          strHomePath = "";
          for (int i = 0; i < arrInstallPath.length; i++) {
            log.info("arrInstallPath[" + i + "]=" + arrInstallPath[i]);
            if (arrInstallPath[i].equals("bin")) {
              break;
            } else {
              if (i != 0) {
                strHomePath = strHomePath + "\\" + arrInstallPath[i].replace("\"", "");
              } else {
                strHomePath = arrInstallPath[i].replace("\"", "");
              }
            }
          }
          
          log.info("strHomePath=" + strHomePath);
          if (!strHomePath.equals("")) {
            
            // The first search wraps the name in \< and \> so findstr matches it as a whole word.
            // If it prints no line or a blank one, a plain substring search is tried instead.
            arrExeResult = cmdExecute(new String[] { "cmd", "/c", "dir", "\"" + strHomePath + "\\include" + "\"", "|", "findstr", "\"" + "\\<" +  "pg_config.h" + "\\>" + "\"" });
            log.info("arrExeResult1=" + arrExeResult);
            if (arrExeResult.isEmpty() || arrExeResult.get(0) == null || arrExeResult.get(0).equals("")) {
              
              arrExeResult = cmdExecute(new String[] { "cmd", "/c", "dir", "\"" + strHomePath + "\\include" + "\"", "|", "findstr", "pg_config.h" });
              log.info("arrExeResult2=" + arrExeResult);
              }
              // This test applies to whichever of the two searches ran last; no line or a blank
              // first line gives state 3.
              if (arrExeResult.isEmpty() || arrExeResult.get(0) == null || arrExeResult.get(0).equals("")) {
              
                strPostgresState = "3";
              } else {
            
                // The version line is searched for inside include\pg_config.h under the home path.
                arrExeResult = cmdExecute(new String[] { "cmd", "/c", "findstr", "/c:" + clsProp.getProp("search_postgres_windows"), "\"" + strHomePath +  "\\include\\pg_config.h" + "\"" });
                log.info("arrExeResult3=" + arrExeResult);
                if (chkVersion(arrExeResult, clsProp.getProp("search_postgres_windows"),bundle.getString("win_postgres_version"))) {

                if (strInstallPath.matches(".*" + strPostgresInstallDefault + ".*")) {
                  strPostgresState = "1";
                } else {
                  strPostgresState = "4";
                }
              } else {
                strPostgresState = "2";
              }
            }
          } else {

            strPostgresState = "3";
          }

        } else {

          strPostgresState = "0";
        }

        // ファイル：SSLインストールチェック
        Properties conf = new Properties();
        // On Windows the OpenSSL state comes from a properties file, not from a registry probe.
        // ssl_install_flg 0 means not installed; otherwise ssl_path names the executable. If a key
        // is missing, getProperty returns null, trim throws, and the catch of this method takes
        // over.
        conf.load(new FileInputStream(clsProp.getProp("win_ssl_check_file")));
        
        if (conf.getProperty("ssl_install_flg").trim().equals("0")) {
          strOpenState = "0";
        } else {
          
          String sslPath = conf.getProperty("ssl_path").trim();
          
          // A path that does not end in openssl.exe is not run, and the result is state 3.
          if (sslPath.endsWith("openssl.exe")) {

            arrExeResult = cmdExecute(new String[] { sslPath, "version" });

            if (chkVersion(arrExeResult, clsProp.getProp("search_open_windows"), bundle.getString("win_ssl_version"))) {
              strOpenState = "1";
            } else {
              strOpenState = "2";
            }
            
          } else {
            strOpenState = "3";
          }
        }
            
      } else if (blnLinux) {
        
        // $CATALINA_HOMEを実行
        arrExeResult = cmdExecute(new String[] { "/bin/sh", "-c", "echo $CATALINA_HOME" });

        // On Linux each product is located through an environment variable or which. chkInstall
        // leaves the last non-blank output line in strHomePath, and the next command uses it as
        // the home folder. An unset variable echoes a blank line, so chkInstall returns false and
        // the state is 0.
        if (chkInstall(arrExeResult)) {

          arrExeResult = cmdExecute(new String[] { strHomePath + "/bin/version.sh" });

          if (chkVersion(arrExeResult, clsProp.getProp("search_tomcat_linux"), bundle.getString("linux_tomcat_version"))) {

            // The default location is an exact string comparison, so a value such as
            // /usr/local/apache-tomcat/ with a trailing slash counts as state 4.
            if (strHomePath.equals("/usr/local/apache-tomcat")) {
              strTomcatState = "1";
            } else {
              strTomcatState = "4";
            }
          } else {
            strTomcatState = "2";
          }
        } else {
          strTomcatState = "0";
        }

        // $APACHE_HOMEを実行
        arrExeResult = cmdExecute(new String[] { "/bin/sh", "-c", "echo $APACHE_HOME" });

        if (chkInstall(arrExeResult)) {
          arrExeResult = cmdExecute(new String[] { strHomePath + "/bin/httpd", "-v" });

          if (chkVersion(arrExeResult, clsProp.getProp("search_apache_linux"), bundle.getString("linux_apache_version"))) {

            if (strHomePath.equals("/usr/local/apache")) {
              strApacheState = "1";
            } else {
              strApacheState = "4";
            }
          } else {
            strApacheState = "2";
          }
        } else {
          strApacheState = "0";
        }

        // $POSTGRES_HOMEを実行
        strExeCommand = "su - postgres -c 'echo $POSTGRES_HOME'";
        // su - postgres starts a login shell for that account, so the variable is read from the
        // postgres user's environment rather than the current one.
        arrExeResult = cmdExecute(new String[] { "/bin/sh", "-c", strExeCommand });

        if (chkInstall(arrExeResult)) {

          // grep -w requires pg_config.h as a whole word in the listing; if nothing matches, it
          // prints no line.
          strExeCommand = "ls " + strHomePath + "/include/ | grep -w pg_config.h";
          arrExeResult = cmdExecute(new String[] { "/bin/sh", "-c", strExeCommand });
          if (arrExeResult.isEmpty() || arrExeResult.get(0) == null || arrExeResult.get(0).equals("")) {

            strPostgresState = "3";
          } else {
        
            // The grep command is prepared here and run only in the else branch below. The check
            // just before it tests the same listing result as the check above.
            strExeCommand = "grep '" + clsProp.getProp("search_postgres_linux") + "' " + strHomePath + "/include/pg_config.h";
            if (arrExeResult.get(0) == null || arrExeResult.get(0).equals("")) {

              strPostgresState = "3";
            } else {
            
              arrExeResult = cmdExecute(new String[] { "/bin/sh", "-c", strExeCommand });
            
              if (chkVersion(arrExeResult, clsProp.getProp("search_postgres_linux"), bundle.getString("linux_postgres_version"))) {

                if (strHomePath.equals("/usr/local/pgsql")) {
                  strPostgresState = "1";
                } else {
                  strPostgresState = "4";
                }
              } else {
                strPostgresState = "2";
              }
            }
          }
        } else {
          strPostgresState = "0";
        }
        
        // which phpを実行
        arrExeResult = cmdExecute(new String[] { "which", "php" });

        // which prints the interpreter path, so strHomePath holds that path when it is compared
        // with /usr/local/php.
        if (chkInstall(arrExeResult)) {

          // Runs whichever php comes first on PATH, not necessarily the one under strHomePath.
          arrExeResult = cmdExecute(new String[] { "php", "-version" });

          if (chkVersion(arrExeResult, clsProp.getProp("search_php_linux"), bundle.getString("linux_php_version"))) {

            if (strHomePath.equals("/usr/local/php")) {
              strPhpState = "1";
            } else {
              strPhpState = "4";
            }
          } else {
            strPhpState = "2";
          }
        } else {
          strPhpState = "0";
        }

     // phpPgAdminインストールチェック（$APACHE_HOME/htdocs）
        arrExeResult = cmdExecute(new String[] { "/bin/sh", "-c", "echo $APACHE_HOME" });
        
        // APACHE_HOME is queried again because strHomePath has been overwritten since the Apache
        // check. A blank value gives 0 when Apache's state is 0, and 3 otherwise.
        if (arrExeResult.get(0) == null || arrExeResult.get(0).equals("")) {
          
          if (strApacheState.equals("0")) {
            
            strPgadminState = "0";
          } else {
            
            strPgadminState = "3";
          }
        } else {
          
          strHomePath = arrExeResult.get(0);
          strExeCommand = "ls " + strHomePath + "/htdocs/ | grep -w phpPgAdmin";
          arrExeResult = cmdExecute(new String[] { "/bin/sh", "-c", strExeCommand });
          
          // A non-blank first line means a phpPgAdmin entry exists under htdocs. No version is
          // read, so this check only ever yields 0 or 1.
          if (arrExeResult == null || arrExeResult.size() <= 0) {
          
            strPgadminState = "0";
          } else {
            
            if (arrExeResult.get(0) == null || arrExeResult.get(0).equals("")) {
            
              strPgadminState = "0";
            } else {
            
              strPgadminState = "1";
            }
          }
        }
        
        // $OPENSSL_HOMEを実行
        arrExeResult = cmdExecute(new String[] { "/bin/sh", "-c", "echo $OPENSSL_HOME" });

        if (chkInstall(arrExeResult)) {

          // Runs the openssl found on PATH; only the version check and the OPENSSL_HOME value
          // decide the state.
          arrExeResult = cmdExecute(new String[] { "openssl", "version" });

          if (chkVersion(arrExeResult, clsProp.getProp("search_open_linux"), bundle.getString("linux_ssl_version"))) {

            if (strHomePath.equals("/usr/local/openssl")) {
              strOpenState = "1";
            } else {
              strOpenState = "4";
            }
          } else {
            strOpenState = "2";
          }
        } else {
          strOpenState = "0";
        }
      }

      // 設定ファイル出力
      outputSettingFile();

      // 結果表示
      outputConsole();

    } catch (Exception e) {

      // The settings file and the summary are skipped here, and the finally block ends the program
      // with status 1.
      log.error("Exception ", e);

    } finally {
      
      // Every click ends the program. The exit status is 0 only when outputConsole judged the
      // setup installable, and 1 otherwise, including after an exception.
      log.info("快作モバイル＋インストールjar終了");
      
      if (blnReturn) {
        System.exit(0);
      } else {
        System.exit(1);
      }
    }
  }

  /**
   * 任意のコマンド実行 処理
   * 
   * @param commands
   *          コマンド
   * 
   * @return ArrayList<String> 配列
   * 
   * @throws IOException
   *           IOエラー
   */
  public ArrayList<String> cmdExecute(String[] commands) throws IOException {

    // Returns each standard-output line in order. Standard error is not read, and the method
    // returns once the output stream ends, without waiting for the process's exit code.
    ArrayList<String> arrResult = new ArrayList<String>();
    String strResult = "";

    Runtime rt = Runtime.getRuntime();
    // Each array element is one argument, with no shell involved; pipes and variables work only
    // because the callers wrap them in cmd /c or /bin/sh -c.
    Process ps = rt.exec(commands);
    InputStream is = ps.getInputStream();
    InputStreamReader ir = new InputStreamReader(is);
    BufferedReader br = new BufferedReader(ir);

    while ((strResult = br.readLine()) != null) {

      arrResult.add(strResult);
    }

    return arrResult;
  }

  /**
   * 対象のコマンドパスまで返ってきているか判断する処理
   * 
   * @param arrExeResult
   *          配列
   * 
   * @return　boolean true: 対象のコマンドパスがあった場合 false:対象のコマンドパスがなかった場合
   */
  private boolean chkInstall(ArrayList<String> arrExeResult) {
    
    boolean blnInstall = false;
    
    // strHomePath is reset first, so a command with no output leaves it empty instead of holding
    // an earlier value.
    strHomePath = "";

    // The loop keeps the last non-blank line. For example, output ["", "/opt/tomcat"] returns true
    // with strHomePath set to /opt/tomcat, while [""] or an empty list returns false.
    for (int i = 0; i < arrExeResult.size(); i++) {

      if (arrExeResult.get(i) == null || arrExeResult.get(i).equals("")) {

        // パスなし
        continue;
      }

      strHomePath = arrExeResult.get(i);
      blnInstall = true;
    }
    
    return blnInstall;
  }

  /**
   * バージョンチェック処理
   * 
   * @param arrExeResult
   *          配列
   * @param strTargetString
   *          検索ストリング
   * @param strTargetVersion
   *          対比バージョン
   * @return boolean true: 推奨バージョン場合 false:推奨バージョン以外の場合
   */
  private boolean chkVersion(ArrayList<String> arrExeResult, String strTargetString, String strTargetVersion) {

    boolean blnVersion = false;

    // A line counts only if it contains both the search text and the expected version, and the
    // first such line ends the loop. For example, with search text Server version and version
    // 2.2.25, the line Server version: Apache/2.2.25 (Win32) returns true, while Server version:
    // Apache/2.4.1 is skipped.
    for (int i = 0; i < arrExeResult.size(); i++) {

      if (arrExeResult.get(i) == null || arrExeResult.get(i).equals("")
          || arrExeResult.get(i).indexOf(strTargetString) == -1) {

        // バージョン表示なし
        continue;
      }

      if (arrExeResult.get(i).indexOf(strTargetVersion) == -1) {
        
        // 推奨バージョン以外の場合
        continue;
      }

      blnVersion = true;
      break;
    }

    return blnVersion;
  }

  /**
   * 設定ファイル書き込み処理
   * 
   * @throws IOException
   *           IOエラー
   */
  private void outputSettingFile() throws IOException {

    File file = null;
    PrintWriter pw = null;

    try {

      // The existing file is deleted and recreated, so it only ever holds this run's values,
      // written as key=value lines with # comment lines.
      file = new File(clsProp.getProp("file_name"));

      if (file.exists()) {
        file.delete();
      }
      file.createNewFile();

      pw = new PrintWriter(new BufferedWriter(new FileWriter(file)));

      // install_drive is written only on Windows, and the php and pgadmin keys only on Linux, so
      // the set of keys a reader finds depends on the OS.
      if (blnWindows) {
        pw.println("# インストール先");
        pw.println("install_drive=" + strInstallDrive);
        pw.println("");
      }

      pw.println("# インストールタイプ");
      pw.println("# 新規：1 / 更新：2");
      pw.println("install_type=" + strInstallType);
      pw.println("");
      
      pw.println("# プロトコル");
      pw.println("# HTTP：1 / HTTPS：2");
      pw.println("install_protocol=" + strInstallProtocol);
      pw.println("");
      
      pw.println("# ミドルウェアインストール状況");
      pw.println("# 未インストール：0 / インストール済（推奨バージョン）：1 / インストール済(推奨バージョン以外)：2 / インストール済（バージョン確認不可）or インストール確認不可：3 / インストール済（既定のインストール先以外)：4");
      pw.println("tomcat_status=" + strTomcatState);
      pw.println("apache_status=" + strApacheState);
      pw.println("postgres_status=" + strPostgresState);

      if (blnLinux) {
        pw.println("php_status=" + strPhpState);
        pw.println("pgadmin_status=" + strPgadminState);
      }

      pw.println("openssl_status=" + strOpenState);

    } catch (Exception e) {

      // A file that cannot be created or opened is passed on, so actionPerformed skips the summary
      // and exits with 1.
      log.error("Exception ", e);
      throw e;

    } finally {

      if (pw != null) {
        pw.close();
      }
    }
  }

  /**
   * Prints the choices and a label for each state, then the verdict; this is the only place
   * blnReturn is set. State 3 and any unexpected value both fall into the final else of each
   * ladder.
   */
  private void outputConsole() {

    try {
      System.out.println("");
      System.out.println("----------------------------- インストール設定 -----------------------------");
      System.out.println("");
      if (blnWindows) {
        System.out.println("インストール先          ：" + strInstallDrive + "ドライブ");
      }

      if (jrNew.isSelected()) {
        System.out.println("インストールタイプ        ：新規インストール");
      } else if (jrUpdate.isSelected()) {
        System.out.println("インストールタイプ        ：更新インストール");
      }
      
      if (jrHttp.isSelected()) {
        System.out.println("プロトコル                ：HTTP");
      } else if (jrHttps.isSelected()) {
        System.out.println("プロトコル                ：HTTPS");
      }
      
      if (strTomcatState.equals("0")) {
        System.out.println("TOMCATインストール状況    ：未インストール");
      } else if (strTomcatState.equals("1")) {
        System.out.println("TOMCATインストール状況    ：インストール済（推奨バージョン:既定のインストール先）");
      } else if (strTomcatState.equals("2")) {
        System.out.println("TOMCATインストール状況    ：インストール済（推奨バージョン以外）");
      } else if (strTomcatState.equals("4")) {
        System.out.println("TOMCATインストール状況    ：インストール済（推奨バージョン：既定のインストール先以外）");
      } else {
        System.out.println("TOMCATインストール状況    ：インストール済（バージョン確認不可）");
      }

      if (strApacheState.equals("0")) {
        System.out.println("APACHEインストール状況    ：未インストール");
      } else if (strApacheState.equals("1")) {
        System.out.println("APACHEインストール状況    ：インストール済（推奨バージョン:既定のインストール先）");
      } else if (strApacheState.equals("2")) {
        System.out.println("APACHEインストール状況    ：インストール済（推奨バージョン以外）");
      } else if (strApacheState.equals("4")) {
        System.out.println("APACHEインストール状況    ：インストール済（推奨バージョン:既定のインストール先以外）");
      } else {
        System.out.println("APACHEインストール状況    ：インストール済（バージョン確認不可）");
      }

      if (strPostgresState.equals("0")) {
          System.out.println("PostgreSQLインストール状況：未インストール");
      } else if (strPostgresState.equals("1")) {
          System.out.println("PostgreSQLインストール状況：インストール済（推奨バージョン:既定のインストール先）");
      } else if (strPostgresState.equals("2")) {
          System.out.println("PostgreSQLインストール状況：インストール済（推奨バージョン以外）");
      } else if (strPostgresState.equals("4")) {
          System.out.println("PostgreSQLインストール状況：インストール済（推奨バージョン:既定のインストール先以外）");
      } else {
          System.out.println("PostgreSQLインストール状況：インストール済（バージョン確認不可）");
      }

      // PHP and phpPgAdmin are checked only on Linux. The Windows OpenSSL ladder has no state 4
      // because the Windows check never produces it.
      if (blnLinux) {

        if (strPhpState.equals("0")) {
          System.out.println("PHPインストール状況       ：未インストール");
        } else if (strPhpState.equals("1")) {
          System.out.println("PHPインストール状況       ：インストール済（推奨バージョン:既定のインストール先）");
        } else if (strPhpState.equals("2")) {
          System.out.println("PHPインストール状況       ：インストール済（推奨バージョン以外）");
        } else if (strPhpState.equals("4")) {
          System.out.println("PHPインストール状況       ：インストール済（推奨バージョン：既定のインストール先以外）");
        } else {
          System.out.println("PHPインストール状況       ：インストール済（バージョン確認不可）");
        }

        if (strPgadminState.equals("0")) {
            System.out.println("phpPgAdminインストール状況：未インストール");
        } else if (strPgadminState.equals("1")) {
            System.out.println("phpPgAdminインストール状況：インストール済（推奨バージョン）");
        } else if (strPgadminState.equals("2")) {
            System.out.println("phpPgAdminインストール状況：インストール済（推奨バージョン以外）");
        } else {
            System.out.println("phpPgAdminインストール状況：インストール確認不可");
        }
        
        if (strOpenState.equals("0")) {
          System.out.println("OpenSSLインストール状況   ：未インストール");
        } else if (strOpenState.equals("1")) {
          System.out.println("OpenSSLインストール状況   ：インストール済（推奨バージョン:既定のインストール先）");
        } else if (strOpenState.equals("2")) {
          System.out.println("OpenSSLインストール状況   ：インストール済（推奨バージョン以外）");
        } else if (strOpenState.equals("4")) {
          System.out.println("OpenSSLインストール状況   ：インストール済（推奨バージョン:既定のインストール先以外）");
        } else {
          System.out.println("OpenSSLインストール状況   ：インストール済（バージョン確認不可）");
        }
      } else {
        
        if (strOpenState.equals("0")) {
          System.out.println("OpenSSLインストール状況   ：未インストール");
        } else if (strOpenState.equals("1")) {
          System.out.println("OpenSSLインストール状況   ：インストール済（推奨バージョン）");
        } else if (strOpenState.equals("2")) {
          System.out.println("OpenSSLインストール状況   ：インストール済（推奨バージョン以外）");
        } else {
          System.out.println("OpenSSLインストール状況   ：インストール済（バージョン確認不可）");
        }
      }

      System.out.println("");

      // Installation is possible only when Tomcat, Apache and PostgreSQL are each absent (0) or
      // the recommended version in the default location (1). For example, states 1, 0, 1 with HTTP
      // set blnReturn and lead to exit 0; with HTTPS and OpenSSL state 2, the OpenSSL message
      // prints instead and the exit status is 1.
      if ((strTomcatState.equals("0") || strTomcatState.equals("1"))
          && (strApacheState.equals("0") || strApacheState.equals("1")) 
          && (strPostgresState.equals("0") || strPostgresState.equals("1")) 
          ) {

        if (strInstallProtocol.equals("2")) {
          
          if (!strOpenState.equals("0") && !strOpenState.equals("1")) {
            System.out.println("推奨バージョン以外のOpenSSLがインストール済のため、SSLは利用できません。");
          } else if (blnLinux && !strApacheState.equals("0") && strOpenState.equals("0")) {
            System.out.println("OpenSSLとApacheの連携が出来ないため、Apacheをアンインストールして下さい。");
          } else {
            
            blnReturn = true;
            System.out.println("ケータイ快作！のインストールが可能です。");
          }
        } else {
          
          blnReturn = true;
          System.out.println("ケータイ快作！のインストールが可能です。");
        }

        // This warning is printed for either protocol once the middleware is acceptable, so with
        // HTTPS it can follow the same message printed above.
        if ((!strOpenState.equals("0") && !strOpenState.equals("1"))) {
          System.out.println("推奨バージョン以外のOpenSSLがインストール済のため、SSLは利用できません。");
        }
        
      } else if (strTomcatState.equals("2") || strApacheState.equals("2") 
          || strPostgresState.equals("2")
        ) {
        // State 2 is reported ahead of 4. When the only non-passing state among the three is 3, no
        // verdict is printed and blnReturn stays false.
        System.out.println("推奨バージョン以外のインストール済ミドルウェアをアンインストールして下さい。");
      } else if (strTomcatState.equals("4") || strApacheState.equals("4")
        || strPostgresState.equals("4")
      ) {
        System.out.println("既定のフォルダ以外にインストール済のミドルウェアをアンインストールして下さい。");
      }
      
      System.out.println("----------------------------------------------------------------------------");

    } catch (Exception e) {

      log.error("Exception ", e);
    }
  }
  
  /**
   * ローカルディスクのドライブ取得
   * 
   * @return 配列.
   */
  public ArrayList<String> getDrive(){
    
    // Only roots whose FileSystemView type description contains this text are offered. The
    // description comes from the platform, so whether a drive matches depends on its wording.
    String strSystemTypeDescription = "ローカル ディスク";
    ArrayList<String> objDriveList = new ArrayList<String>();
    
    File[] driveList = File.listRoots();

    for (File drive : driveList) {
      
        String driveSystemName = FileSystemView.getFileSystemView().getSystemTypeDescription(drive);

        if (driveSystemName.indexOf(strSystemTypeDescription) != -1) {
            // The root's toString, for example C:\, is what the combo shows and what
            // actionPerformed later cuts to two characters.
            objDriveList.add(drive.toString());
        }
    }
    
    return objDriveList;
  }
}
