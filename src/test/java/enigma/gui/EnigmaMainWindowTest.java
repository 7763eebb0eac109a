/*
 * Drives the Swing window from a test thread. Each button click runs on its own thread because the
 * window opens modal choosers and messages, while the helpers poll the shown windows for the
 * dialog, answer it on the event thread, and then join the click thread. Components are found by
 * type and tree-order index, so the tests depend on the window's layout order. The tests cover the
 * tabs, the Generate Rotors tab and its file format, and round trips of text and images through
 * rotor files written into a temporary folder.
 */
package enigma.gui;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.IntStream;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the real window: needs a display (Xvfb)
 */
public class EnigmaMainWindowTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private EnigmaMainWindow window;
    private JTextField keys;
    /**
     * Starts unstarted, so the first join returns at once; each click replaces it with the thread
     * running that click.
     */
    private Thread clicking = new Thread();

    @Before
    public void open() {
        window = new EnigmaMainWindow();
        // The second text field in tree order holds the start positions used by the tests.
        keys = all(window, JTextField.class).get(1);
    }

    @After
    public void dispose() {
        window.dispose();
    }

    /**
     * @return every component of the given type in c, in tree order
     */
    private static <T> List<T> all(Component c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(c)) {
            found.add(type.cast(c));
        }
        if (c instanceof Container) {
            for (Component child : ((Container) c).getComponents()) {
                found.addAll(all(child, type));
            }
        }
        return found;
    }

    /**
     * Clicks a button of the window on a thread of its own, as its dialogs
     * block, once the last click has ended
     */
    private void click(String text) throws InterruptedException {
        // Joining first keeps clicks in sequence: a new click starts only after the previous one,
        // and any dialog it opened, has returned.
        clicking.join();
        for (AbstractButton b : all(window, AbstractButton.class)) {
            if (b.getText().equals(text)) {
                // doClick blocks until a modal dialog it opens is closed, so it runs off the test
                // thread, which then answers that dialog.
                clicking = new Thread(b::doClick);
                clicking.start();
                return;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Waits for a shown dialog holding a component of the given type
     */
    private static <T> T dialog(Class<T> type) throws InterruptedException {
        // Polls every 50 ms up to 200 times, about ten seconds, before failing.
        for (int wait = 0; wait < 200; wait++) {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && !all(w, type).isEmpty()) {
                    return all(w, type).get(0);
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog with " + type.getSimpleName());
    }

    /**
     * Answers the file chooser with the file, waits for the click to end
     */
    private void choose(File file) throws Exception {
        JFileChooser chooser = dialog(JFileChooser.class);
        // The selection and approval run on the event thread, and approving closes the chooser,
        // letting the blocked click continue.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        done();
    }

    /**
     * Waits for the last click to end without a further dialog
     */
    private void done() throws InterruptedException {
        // Five seconds bounds the wait; a click still alive after that is blocked in another
        // dialog.
        clicking.join(5000);
        assertFalse("a dialog is left open", clicking.isAlive());
    }

    /**
     * Reads and closes the shown message; returns title and message
     */
    private static String message() throws Exception {
        JOptionPane pane = dialog(JOptionPane.class);
        // Title and message are joined by a colon, for example "Fail: Bad number formatting".
        String text = ((JDialog) SwingUtilities.getWindowAncestor(pane)).getTitle()
                + ": " + pane.getMessage();
        SwingUtilities.invokeAndWait(() -> pane.setValue(JOptionPane.OK_OPTION));
        return text;
    }

    /**
     * Selects a tab as the user does
     */
    private void tab(int index) throws Exception {
        SwingUtilities.invokeAndWait(() -> all(window, JTabbedPane.class).get(0)
                .setSelectedIndex(index));
    }

    /**
     * Generates rotors for "Images" or "Text" through the Generate Rotors tab
     * @return the file written
     */
    private File generate(String type, String count, String name) throws Exception {
        tab(2);
        click("Generate Rotors for " + type);
        // On the Generate Rotors tab the first text field holds the rotor count.
        all(window, JTextField.class).get(0).setText(count);
        click("Generate!");
        choose(new File(tmp.getRoot(), name));
        // The chooser is answered with the bare name and the window adds the extension, so "name"
        // with Text gives name.textrotors.
        return new File(tmp.getRoot(), name + (type.equals("Text") ? ".textrotors" : ".imagerotors"));
    }

    /**
     * @return the numbers of a rotor file's row
     */
    private static int[] row(String line) {
        // Rows are numbers split on single spaces; a doubled space would make parseInt fail on the
        // empty piece.
        return Arrays.stream(line.trim().split(" ")).mapToInt(Integer::parseInt).toArray();
    }

    @Test
    public void startShowsTabsAndLogo() {
        JTabbedPane tabs = all(window, JTabbedPane.class).get(0);
        assertEquals("Images", tabs.getTitleAt(0));
        assertEquals("Text", tabs.getTitleAt(1));
        assertEquals("Generate Rotors", tabs.getTitleAt(2));
        assertNotNull(all(window, JLabel.class).get(0).getIcon());
    }

    @Test
    public void helpShowsMessage() throws Exception {
        click("?");
        assertTrue(message().startsWith("Help: Enter starting rotor positions"));
    }

    @Test
    public void generateRotorsTabResetsPositions() throws Exception {
        keys.setText("1 2 3");
        tab(2);
        // Switching to Generate Rotors clears the positions, and only the help and Generate!
        // buttons stay enabled.
        assertEquals("", keys.getText());
        for (JButton b : all(window, JButton.class)) {
            assertEquals(b.getText(), b.getText().matches("\\?|Generate!"), b.isEnabled());
        }
    }

    @Test
    public void generateWritesRotorFiles() throws Exception {
        List<String> text = Files.readAllLines(generate("Text", "4", "name").toPath());
        // The first line is the count, followed by one row per rotor, each a permutation of 0 to
        // 25.
        assertEquals("4", text.get(0));
        assertEquals(5, text.size());
        for (String line : text.subList(1, 5)) {
            int sorted[] = row(line);
            Arrays.sort(sorted);
            assertArrayEquals(IntStream.range(0, 26).toArray(), sorted);
        }
        List<String> image = Files.readAllLines(generate("Images", "2", "pic").toPath());
        // The last of the two rows is checked as a reflector: no value maps to itself, and mapping
        // twice gives the value back.
        int reflector[] = row(image.get(2));
        assertEquals(256, reflector.length);
        for (int x = 0; x < 256; x++) {
            assertTrue(reflector[x] != x && reflector[reflector[x]] == x);
        }
    }

    @Test
    public void generateRejectsBadCounts() throws Exception {
        tab(2);
        click("Generate!");
        // Before any count is typed the attempt fails on formatting; a count of 1 then fails on
        // the minimum of 2.
        assertEquals("Fail: Bad number formatting", message());
        all(window, JTextField.class).get(0).setText("1");
        click("Generate!");
        assertEquals("Fail: Requires at least 2 rotors", message());
    }

    @Test
    public void processTextRoundTripsAndRejectsBadPositions() throws Exception {
        File rotors = generate("Text", "3", "t");
        tab(1);
        JTextArea output = all(window, JTextArea.class).get(0);
        JTextArea input = all(window, JTextArea.class).get(1);
        click("Load Rotors");
        choose(rotors);
        input.setText("Hello, World!");
        keys.setText("3 14 15");
        click("Process");
        done();
        // Processing the output again with the same positions restores the text, upper-cased.
        input.setText(output.getText());
        click("Process");
        done();
        assertEquals("HELLO, WORLD!", output.getText());

        keys.setText("3 x 15");
        click("Process");
        // With three rotors loaded, a non-number or only two positions are rejected.
        assertEquals("Fail: Bad keys formatting", message());
        keys.setText("3 14");
        click("Process");
        assertTrue(message().startsWith("Fail: Wrong number of keys"));
    }

    @Test
    public void processImageSavesAndRestoresIt() throws Exception {
        File rotors = generate("Images", "3", "i");
        tab(0);
        BufferedImage original = new BufferedImage(5, 4, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 20; x++) {
            // Each of the 20 pixels of the 5 by 4 image gets a distinct colour from its index.
            original.setRGB(x % 5, x / 5, x * 0x0b1d07);
        }
        File png = tmp.newFile("in.png");
        ImageIO.write(original, "png", png);
        click("Load Image");
        choose(png);
        keys.setText("3 14 15");
        click("Process");
        // With no rotors loaded yet, Process asks for the rotor file first.
        choose(rotors);
        // Encoding moved the first position from 3 to 63, 60 steps without a carry past 255, and
        // the positions field is locked.
        assertEquals("63 14 15", keys.getText().trim());
        assertFalse(keys.isEditable());
        click("Save Image");
        // The window adds .png to the saved name, so the next load reads e.png.
        choose(new File(tmp.getRoot(), "e"));

        click("Load Image");
        choose(new File(tmp.getRoot(), "e.png"));
        keys.setText("3 14 15");
        click("Process");
        // The rotors stay loaded, so this Process opens no chooser, and the same start positions
        // restore every pixel exactly.
        done();
        BufferedImage shown = (BufferedImage) ((ImageIcon) all(window, JLabel.class).get(0)
                .getIcon()).getImage();
        assertArrayEquals(original.getRGB(0, 0, 5, 4, null, 0, 5), shown.getRGB(0, 0, 5, 4, null, 0, 5));
    }
}
