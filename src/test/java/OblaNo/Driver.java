/*
 * Test driver that OblaNo_2Test runs in a child JVM: starts the program through OblaNo_2.main,
 * prints the window's title and components, then acts as each argument says: "update" and "https"
 * choose those options, "click" presses the check button and "close" closes the window. The
 * program itself ends the JVM with its exit status.
 */
package OblaNo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.WindowEvent;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

public class Driver {

  static JButton button;

  public static void main(final String[] args) throws Exception {
    OblaNo_2.main(args);
    for (final Frame frame : Frame.getFrames()) {
      if (frame instanceof OblaNo_2) {
        SwingUtilities.invokeLater(() -> act((OblaNo_2) frame, args));
        return;
      }
    }
    System.out.println("no window");
  }

  static void act(OblaNo_2 frame, String[] args) {
    System.out.println("title " + frame.getTitle());
    describe(frame.getContentPane());
    for (String arg : args) {
      if (arg.equals("update")) {
        frame.jrUpdate.doClick();
      } else if (arg.equals("https")) {
        frame.jrHttps.doClick();
      } else if (arg.equals("click")) {
        button.doClick();
      } else {
        frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
      }
    }
  }

  static void describe(Container container) {
    for (Component component : container.getComponents()) {
      if (component instanceof JLabel && ((JLabel) component).getIcon() != null) {
        System.out.println("banner " + ((JLabel) component).getIcon().getIconWidth());
      } else if (component instanceof AbstractButton) {
        System.out.println(component.getClass().getSimpleName() + " " + ((AbstractButton) component).getText());
        if (component instanceof JButton) {
          button = (JButton) component;
        }
      } else if (component instanceof JComboBox) {
        System.out.println("drive list");
      } else if (component instanceof Container) {
        describe((Container) component);
      }
    }
  }
}
