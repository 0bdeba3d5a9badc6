package pack;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/**
 * Exit ends the MIDlet, so it runs on a MIDlet of its own.
 */
public class ExitTest {

  @Test
  public void exitEndsTheMidlet() throws Exception {
    Phone.start();
    assertNotNull(MIDletBridge.getMIDletContext(Phone.midlet));
    Phone.command("exitCommand");
    assertTrue(Phone.waitFor(() -> MIDletBridge.getMIDletContext(Phone.midlet) == null, 3000));
  }
}
