/*
 * Provides a Swing window that runs Enigma rotor ciphers over images and text, and that writes
 * random rotor files. The constructor lays out three tabs and a shared lower panel, and each
 * button reaches actionPerformed, which dispatches by label to loading rotors or images,
 * processing, saving or generating. Each tab has its own Enigma instance, filled by loadRotors
 * from a file of permutations plus a final reflector. The key field, the resetKeys flag and
 * fullsizeImage are shared state: tab changes and image loads reset the flag so the next Process
 * parses fresh positions, while an image run leaves the advanced positions in the field.
 */
package enigma.gui;

import enigma.core.Enigma;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.awt.image.MemoryImageSource;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * @see enigma.core.Enigma
 *
 */
public class EnigmaMainWindow extends JFrame implements ActionListener,
        ChangeListener {

    private static final long serialVersionUID = -4097725950213670455L;
    /**
     * The tab pane size sets the image box: MAX_IMAGE_WIDTH is 384 - 9 = 375 and MAX_IMAGE_HEIGHT
     * is 400 - 32 = 368. refreshImage fits pictures into this box, and both text areas share its
     * width.
     */
    private final int TABBED_PANE_WIDTH = 384;
    private final int TABBED_PANE_HEIGHT = 400;
    private final int MAX_IMAGE_WIDTH = TABBED_PANE_WIDTH - 9;
    private final int MAX_IMAGE_HEIGHT = TABBED_PANE_HEIGHT - 32;
    private final int FRAME_WIDTH = 400;
    private final int FRAME_HEIGHT = 530;
    private final int PANEL_HEIGHT = 162;
    private final int ODD_CONSTANT = 14;
    /**
     * Working image: loadImage replaces it, serializeAndConvertImage replaces it with the
     * processed copy, saveImage writes it, and refreshImage shows a scaled view of it in
     * displayedImage.
     */
    private BufferedImage fullsizeImage;
    private JLabel displayedImage;
    private JLabel numOfKeys;
    private JTabbedPane mainPane;
    private JTextField keys;
    private JTextField numOfRotorsToGenerate;
    private JTextArea textInput;
    private JTextArea textOutput;
    private JFileChooser chooser = new JFileChooser();
    /**
     * The Images and Text tabs use separate coders, so each keeps its own rotors and positions;
     * the selected tab index picks which one a call uses.
     */
    private Enigma imageCoder;
    private Enigma textCoder;
    private JButton encrypt;
    private JButton loadImage;
    private JButton saveImage;
    private JButton loadRotors;
    private JRadioButton generateForImage;
    private JRadioButton generateForText;
    /**
     * When true, the next Process parses the key field and calls setIndexes. When false, the image
     * coder continues from the positions left by the previous image run. Tab changes and image
     * loads set it back to true.
     */
    private boolean resetKeys = true;

    /**
     * Builds every component with absolute bounds and wires the buttons to actionPerformed and the
     * tab pane to stateChanged; the window is made visible only after everything is added.
     */
    public EnigmaMainWindow() {
        // configure frame
        super("Enigma");
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // set up global components
        mainPane = new JTabbedPane();
        JPanel lowerPanel = new JPanel();
        // Both coders start without rotors, so hasRotors stays false until loadRotors fills one.
        imageCoder = new Enigma();
        textCoder = new Enigma();
        // set up panels within each tab
        JPanel imagePanel = new JPanel();
        JPanel textPanel = new JPanel();
        JPanel rotorGeneratorPanel = new JPanel();

        // All panels in this program use null layout
        this.setLayout(null);
        // With null layouts, every component below is placed only by its own setBounds call.
        imagePanel.setLayout(null);
        textPanel.setLayout(null);
        lowerPanel.setLayout(null);
        rotorGeneratorPanel.setLayout(null);

        // import image
        try {
            // The logo resource is looked up relative to this class; refreshImage, called just
            // below, reads its size.
            fullsizeImage = ImageIO.read(getClass().getResource("logo.png"));
        } catch (Exception e) {
        }
        // Put image into the label
        displayedImage = new JLabel();
        displayedImage.setHorizontalAlignment(SwingConstants.CENTER);
        displayedImage.setBounds(2, 2, MAX_IMAGE_WIDTH, MAX_IMAGE_HEIGHT);
        imagePanel.add(displayedImage, 0);
        refreshImage();

        // text a input
        textInput = new JTextArea();
        textInput.setBounds(2, 2, MAX_IMAGE_WIDTH, 181);
        textInput.setWrapStyleWord(true);
        textPanel.add(textInput, 0);

        // text b input
        textOutput = new JTextArea();
        // The output area starts at y 187, just under the 181-pixel-high input area, and is
        // read-only because convertText fills it.
        textOutput.setBounds(2, 187, MAX_IMAGE_WIDTH, 181);
        textOutput.setWrapStyleWord(true);
        textOutput.setEditable(false);
        textPanel.add(textOutput, 0);

        // Rotor Generation config
        generateForImage = new JRadioButton("Generate Rotors for Images");
        generateForImage.addActionListener(this);
        generateForImage.setHorizontalAlignment(SwingConstants.LEFT);
        generateForImage.setBounds(92, 50, 200, 20);
        generateForImage.setSelected(true);
        rotorGeneratorPanel.add(generateForImage);

        generateForText = new JRadioButton("Generate Rotors for Text");
        generateForText.addActionListener(this);
        generateForText.setHorizontalAlignment(SwingConstants.LEFT);
        generateForText.setBounds(92, 75, 200, 20);
        rotorGeneratorPanel.add(generateForText);

        // The group keeps the two radio buttons exclusive, and the image one starts selected, so
        // generateRotors finds one of them selected.
        ButtonGroup group = new ButtonGroup();
        group.add(generateForImage);
        group.add(generateForText);

        JLabel numOfRotorsToGenerateLabel = new JLabel(
        "Number of rotors to generate (at least 2)");
        numOfRotorsToGenerateLabel.setBounds(75, 115, 250, 20);
        rotorGeneratorPanel.add(numOfRotorsToGenerateLabel);

        numOfRotorsToGenerate = new JTextField();
        numOfRotorsToGenerate.setBounds(92, 140, 200, 20);
        numOfRotorsToGenerate.setColumns(20);
        rotorGeneratorPanel.add(numOfRotorsToGenerate);

        JButton generateTheRotors = new JButton("Generate!");
        // The action command defaults to the button text, which is what actionPerformed matches
        // on.
        generateTheRotors.addActionListener(this);
        generateTheRotors.setBounds(92, 170, 200, 40);
        rotorGeneratorPanel.add(generateTheRotors);

        // "keys"
        JLabel keysLabel = new JLabel("Rotor Positions");
        keysLabel.setHorizontalAlignment(SwingConstants.CENTER);
        keysLabel.setBounds(143, 3, 100, 15);
        lowerPanel.add(keysLabel);
        // key input field
        keys = new JTextField();
        keys.setBounds(1, 18, 358, 25);
        keys.setColumns(20);
        lowerPanel.add(keys);

        // help button
        JButton keysHelp = new JButton("?");
        keysHelp.setMargin(new Insets(0, 0, 0, 0));
        keysHelp.setBounds(360, 18, 23, 24);
        keysHelp.addActionListener(this);
        lowerPanel.add(keysHelp);

        // Load image button
        loadImage = new JButton("Load Image");
        loadImage.setMargin(new Insets(0, 0, 0, 0));
        loadImage.setBounds(1, 45, 128, 25);
        loadImage.addActionListener(this);
        lowerPanel.add(loadImage);

        // encrypt button
        encrypt = new JButton("Process");
        encrypt.setMargin(new Insets(0, 0, 0, 0));
        encrypt.setBounds(128, 45, 128, 25);
        encrypt.addActionListener(this);
        lowerPanel.add(encrypt);

        // Save image button
        saveImage = new JButton("Save Image");
        saveImage.setMargin(new Insets(0, 0, 0, 0));
        saveImage.setBounds(255, 45, 128, 25);
        saveImage.addActionListener(this);
        lowerPanel.add(saveImage);

        // Rotor button
        loadRotors = new JButton("Load Rotors");
        loadRotors.setMargin(new Insets(0, 0, 0, 0));
        loadRotors.setBounds(128, 69, 128, 25);
        loadRotors.addActionListener(this);
        lowerPanel.add(loadRotors);
        // Label containing # of keys required
        numOfKeys = new JLabel();
        numOfKeys.setHorizontalAlignment(SwingConstants.CENTER);
        numOfKeys.setBounds(257, 70, 133, 25);
        lowerPanel.add(numOfKeys);

        // adds everything to the gui
        mainPane.addTab("Images", imagePanel);
        mainPane.addTab("Text", textPanel);
        mainPane.addTab("Generate Rotors", rotorGeneratorPanel);
        mainPane.addChangeListener(this);
        mainPane.setBounds(0, 0, TABBED_PANE_WIDTH, TABBED_PANE_HEIGHT);
        // The lower panel sits directly below the 400-pixel-high tab pane.
        lowerPanel.setBounds(0, TABBED_PANE_HEIGHT, FRAME_WIDTH, PANEL_HEIGHT);
        this.setSize(FRAME_WIDTH, FRAME_HEIGHT);
        this.add(mainPane);
        this.add(lowerPanel);
        this.setVisible(true);
    }

    /**
     * Determines which tab to show and resets certain values.
     * Required by ChangeListener
     * @param e
     */
    public void stateChanged(ChangeEvent e) {
        // Switching tabs discards the typed positions and forces the next Process to parse fresh
        // ones, because the two coders can need different key counts.
        resetKeys = true;
        keys.setText("");
        keys.setEditable(true);
        // The label shows a key count only for a coder that already has rotors; index 0 is Images
        // and index 1 is Text.
        if (mainPane.getSelectedIndex() == 0 && imageCoder.hasRotors()) {
            numOfKeys.setText(imageCoder.getRequiredNumOfKeys() + " keys required");
        } else if (mainPane.getSelectedIndex() == 1 && textCoder.hasRotors()) {
            numOfKeys.setText(textCoder.getRequiredNumOfKeys() + " keys required");
        } else {
            numOfKeys.setText("");
        }
        // The Generate Rotors tab (index 2) has its own button, so the shared process, load and
        // save buttons are disabled there.
        if (mainPane.getSelectedIndex() == 2) {
            encrypt.setEnabled(false);
            loadImage.setEnabled(false);
            saveImage.setEnabled(false);
            loadRotors.setEnabled(false);
        } else {
            encrypt.setEnabled(true);
            loadImage.setEnabled(true);
            saveImage.setEnabled(true);
            loadRotors.setEnabled(true);
        }
    }

    /**
     * This handles all the events. Required by ActionListener
     * @param event
     */
    public void actionPerformed(ActionEvent event) {
        // Dispatch is by label text; the two radio buttons also notify this listener, but their
        // labels match no branch.
        if (event.getActionCommand().equals("?")) {
            showHelpDialog();
        } else if (event.getActionCommand().equals("Load Rotors")) {
            loadRotors();
        } else if (event.getActionCommand().equals("Load Image")) {
            loadImage();
        } else if (event.getActionCommand().equals("Process")) {
            encrypt();
        } else if (event.getActionCommand().equals("Save Image")) {
            saveImage();
        } else if (event.getActionCommand().equals("Generate!")) {
            generateRotors();
        }
    }

    /**
     * Generates rotors for text or images.
     * Rotors are created by using ArrayLists .
     */
    private void generateRotors() {
        // Generate the rotor file for either image or text
        int numOfRotors = 0;
        // numOfNumbers becomes the rotor length and extension the file suffix, both chosen below
        // from the selected radio button.
        int numOfNumbers = 0;
        String extension = null;
        try {
            // Non-numeric text, including an empty field, raises NumberFormatException and ends
            // with a warning before any file dialog opens.
            numOfRotors = Integer.parseInt(numOfRotorsToGenerate.getText());
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(null, "Bad number formatting", "Fail",
                    JOptionPane.WARNING_MESSAGE);
            return;
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "General Error", "Fail",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }
        if (numOfRotors < 2) {
            JOptionPane.showMessageDialog(null,
                    "Requires at least 2 rotors", "Fail",
                    JOptionPane.WARNING_MESSAGE);
            return;
        }

        // The chooser is shared by every dialog, so its filters are cleared first to leave only
        // the filter for this file type.
        chooser.resetChoosableFileFilters();
        if (generateForImage.isSelected()) {
            // Image rotors permute the 256 values of one colour byte; text rotors permute the 26
            // letters.
            numOfNumbers = 256; // 2^8=256
            chooser.setFileFilter(new FileNameExtensionFilter("Image Rotor files",
            "imagerotors"));
            extension = ".imagerotors";
        } else if (generateForText.isSelected()) {
            numOfNumbers = 26;
            chooser.setFileFilter(new FileNameExtensionFilter("Text Rotor files",
            "textrotors"));
            extension = ".textrotors";
        }

        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                String filename = chooser.getSelectedFile().getName().toString();
                // The suffix is added unless the name already ends with it, compared without case:
                // "keys" becomes "keys.imagerotors", while "a.TEXTROTORS" is kept as is. A name no
                // longer than the suffix gets the suffix appended. The file goes in the chooser's
                // current directory.
                PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(
                        chooser.getCurrentDirectory().toString() + File.separator
                        + filename
                        + (filename.length() > extension.length() 
                                ? (filename.substring(
                                filename.length() - extension.length(),
                                filename.length()).equalsIgnoreCase(
                                        extension) ? ""
                                        : extension) : extension))));
                // print rotors
                out.println(numOfRotors);
                // The first line written is numOfRotors, which counts the reflector too. The loop
                // writes numOfRotors - 1 shuffled rotors and the reflector makes the last line, so
                // loadRotors reads exactly that many lines.
                Random rnd = new SecureRandom();
                ArrayList<Integer> numberPool = new ArrayList<Integer>();
                // Each rotor refills the pool with 0 to numOfNumbers - 1 and then removes entries
                // at random indexes, so every line is a random permutation holding each value
                // once. The pool ends empty, ready for the reflector.
                for (int r = 0; r < numOfRotors - 1; r++) {
                    for (int x = 0; x < numOfNumbers; x++) {
                        numberPool.add(x);
                    }
                    for (int x = 0; x < numOfNumbers; x++) {
                        out.print(numberPool.remove(rnd.nextInt(numberPool
                                .size()))
                                + " "); // removes a number at a random index and
                                // writes it
                    }
                    out.println();
                }

                // print reflector
                int reflector[] = new int[numOfNumbers];
                Arrays.fill(reflector, -1);
                int temp;
                for (int x = 0; x < numOfNumbers; x++) {
                    numberPool.add(x);
                }
                // Slots already filled as the partner of a smaller x are skipped. Example with 4
                // values: the pool is 0 1 2 3; x = 0 draws 2, so reflector[0] = 2 and reflector[2]
                // = 0, and removing 2 and then 0 leaves 1 3. Next, x = 1 draws 3, and x = 2 and x
                // = 3 are skipped, giving 2 3 0 1.
                for (int x = 0; x < numOfNumbers; x++) {
                    if (reflector[x] == -1) {
                        temp = -1;
                        // The draw repeats until it lands on a value other than x; get returns an
                        // Integer that is unboxed for the comparison. Pairs leave two at a time
                        // and both sizes here are even, so another value is always present.
                        while (temp == -1 || numberPool.get(temp) == x) {
                            temp = rnd.nextInt(numberPool.size());
                        }
                        int removed = numberPool.remove(temp);
                        reflector[x] = removed;
                        reflector[removed] = x;
                        // After this removal the pool holds only values that are still unpaired,
                        // which the draw for the next x relies on.
                        numberPool.remove((Integer) (x)); // remove the value,
                                // not the index
                    }
                }
                // Every line, rotors included, ends with a trailing space; loadRotors splits on
                // single spaces, and String.split drops the trailing empty string.
                for (int x = 0; x < numOfNumbers; x++) {
                    out.print(reflector[x] + " ");
                }
                out.println();
                out.close();
            } catch (IOException ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(null, "IO Error", "Fail",
                        JOptionPane.WARNING_MESSAGE);
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "General error", "Fail",
                        JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Saves image
     */
    private void saveImage() {
        chooser.resetChoosableFileFilters();
        chooser.setFileFilter(new FileNameExtensionFilter("PNG", "png"));
        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
            try {
                String filename = chooser.getSelectedFile().getName().toString();
                // The ".png" suffix is added unless the name already ends with it in any case, so
                // "pic" is saved as "pic.png" and "pic.PNG" is kept. Either way the image is
                // written in PNG format.
                ImageIO.write(
                        fullsizeImage,
                        "png",
                        new File(chooser.getCurrentDirectory().toString()
                                + File.separator
                                + filename
                                + (filename.length() > 4 && filename.substring(filename.length() - 4,
                                        filename.length()).equalsIgnoreCase(
                                                ".png") ? "" : ".png")));
            } catch (IOException ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(null, "IO Error", "Fail",
                        JOptionPane.WARNING_MESSAGE);
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "General error", "Fail",
                        JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Runs Process for the current tab: it makes sure the coder has rotors, sets start positions
     * when resetKeys asks for it, then converts. Errors from any step end in a warning dialog
     * instead of propagating.
     */
    private void encrypt() {
        try {
            if (mainPane.getSelectedIndex() == 0) {
                if (!imageCoder.hasRotors()) {
                    // A coder without rotors asks the user for a rotor file; a cancelled or failed
                    // load returns false and Process stops.
                    if (!loadRotors()) {
                        return;
                    }
                }
            } else {
                // Any tab other than Images uses the text coder; Process is disabled on the
                // generator tab.
                if (!textCoder.hasRotors()) {
                    if (!loadRotors()) {
                        return;
                    }
                }
            }
            if (resetKeys) {
                String keyString = this.keys.getText();
                // Splitting on one or more spaces allows several spaces between positions. A
                // leading space or an empty field yields an empty token, which parseInt rejects
                // and the NumberFormatException handler reports.
                String keys[] = keyString.split(" +");
                int keysToPass[] = new int[keys.length];
                for (int x = 0; x < keys.length; x++) {
                    keysToPass[x] = Integer.parseInt(keys[x]);
                }
                if (mainPane.getSelectedIndex() == 0) {
                    // setIndexes refuses an array whose length differs from the rotor count. The
                    // thrown exception becomes the "Wrong number of keys" dialog, which repeats
                    // the required count from numOfKeys.
                    if (!imageCoder.setIndexes(keysToPass)) {
                        throw new ArrayIndexOutOfBoundsException();
                    }
                } else {
                    if (!textCoder.setIndexes(keysToPass)) {
                        throw new ArrayIndexOutOfBoundsException();
                    }
                }
                // The coder keeps this array and advances it in place, so later image runs
                // continue from where the last one stopped.
                resetKeys = false;
            }
            if (mainPane.getSelectedIndex() == 0) {
                serializeAndConvertImage();
            } else {
                convertText();
                // Text is converted from the typed positions each time, so pressing Process again
                // converts the input afresh from the same start; the key field is left untouched.
                resetKeys = true;
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            JOptionPane.showMessageDialog(null, "Wrong number of keys.\n"
                    + numOfKeys.getText(), "Fail", JOptionPane.WARNING_MESSAGE);
        } catch (NumberFormatException e) {
            JOptionPane.showMessageDialog(null, "Bad keys formatting", "Fail",
                    JOptionPane.WARNING_MESSAGE);
        } catch (Exception e) {
            e.printStackTrace();
            JOptionPane.showMessageDialog(null, "General Error", "Fail",
                    JOptionPane.WARNING_MESSAGE);
        }
    }

    /**
     * encodeString uppercases the input and sends only letters through the rotors, so spaces and
     * punctuation are copied unchanged and do not step the rotors.
     */
    private void convertText() {
        String textToConvert = textInput.getText();
        String convertedText = textCoder.encodeString(textToConvert);
        textOutput.setText(convertedText);
    }

    /**
     * Splits every pixel into red, green and blue bytes in row-major order (index x + width * y),
     * encodes each byte as a number from 0 to 255, and rebuilds an opaque image.
     */
    private void serializeAndConvertImage() {
        int redImageData[] = new int[fullsizeImage.getWidth()
                * fullsizeImage.getHeight()];
        int greenImageData[] = new int[fullsizeImage.getWidth()
                * fullsizeImage.getHeight()];
        int blueImageData[] = new int[fullsizeImage.getWidth()
                * fullsizeImage.getHeight()];
        int c;
        for (int y = 0; y < fullsizeImage.getHeight(); y++) {
            for (int x = 0; x < fullsizeImage.getWidth(); x++) {
                c = fullsizeImage.getRGB(x, y);
                // Example: c = 0xFF336699 gives red 0x33, green 0x66 and blue 0x99; the alpha byte
                // is dropped.
                redImageData[x + fullsizeImage.getWidth() * y] = (c >> 16) & 0xff;
                greenImageData[x + fullsizeImage.getWidth() * y] = (c >> 8) & 0xff;
                blueImageData[x + fullsizeImage.getWidth() * y] = c & 0xff;
            }
        }

        // All red values are encoded first, then all green, then all blue, and each call steps the
        // rotors, so the output depends on this order. Processing again needs the same rotor file,
        // the same start positions and the same order.
        for (int x = 0; x < redImageData.length; x++) {
            redImageData[x] = imageCoder.encodeNumber(redImageData[x]);
        }
        for (int x = 0; x < greenImageData.length; x++) {
            greenImageData[x] = imageCoder.encodeNumber(greenImageData[x]);
        }
        for (int x = 0; x < blueImageData.length; x++) {
            blueImageData[x] = imageCoder.encodeNumber(blueImageData[x]);
        }

        // create pixels visually
        int pixels[] = new int[fullsizeImage.getWidth()
                * fullsizeImage.getHeight()];
        for (int x = 0; x < fullsizeImage.getWidth()
                * fullsizeImage.getHeight(); x++) {
            // Alpha is forced to 0xFF so every rebuilt pixel is opaque, and the encoded channels
            // go back into their byte positions.
            pixels[x] = 0xFF000000 | redImageData[x] << 16
            | greenImageData[x] << 8 | blueImageData[x];
        }

        JPanel panel = new JPanel();
        // MemoryImageSource takes the pixel array with offset 0 and a scan length equal to the
        // width, matching the row-major layout above.
        Image newImage = panel.createImage(new MemoryImageSource(
                fullsizeImage.getWidth(), fullsizeImage.getHeight(), pixels, 0,
                fullsizeImage.getWidth()));
        // Drawing into a TYPE_INT_RGB BufferedImage yields a BufferedImage again, which getRGB on
        // the next run and ImageIO.write in saveImage work on.
        BufferedImage temporary = new BufferedImage(fullsizeImage.getWidth(),
                fullsizeImage.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = temporary.getGraphics();
        g.drawImage(newImage, 0, 0, null);
        g.dispose();
        fullsizeImage = temporary;
        refreshImage();

        StringBuilder sb = new StringBuilder();
        // getIndexes returns the coder's live array, already stepped once per encoded value.
        // Showing it and locking the field lets the next Process continue from these positions,
        // since resetKeys stays false.
        int tempkeys[] = imageCoder.getIndexes();
        for (int value : tempkeys) {
            sb.append(Integer.toString(value) + " ");
        }
        keys.setText(sb.toString());
        keys.setEditable(false);
    }

    /**
     * Loading a new image unlocks the key field and makes the next Process read the typed
     * positions again.
     */
    private void loadImage() {
        resetKeys = true;
        keys.setEditable(true);
        chooser.resetChoosableFileFilters();
        chooser.setFileFilter(new FileNameExtensionFilter("Image Files", "bmp",
        "jpg", "png", "gif"));
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            String path;
            try {
                path = chooser.getCurrentDirectory().toString()
                + File.separator
                + chooser.getSelectedFile().getName();
                fullsizeImage = ImageIO.read(new File(path));
                refreshImage();
            } catch (IOException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "File IO Error", "Fail",
                        JOptionPane.WARNING_MESSAGE);
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "General Error", "Fail",
                        JOptionPane.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Reads a rotor file into the current tab's coder and returns true only on success; a cancel
     * or any error returns false. The file holds the rotor count on its first line, then one line
     * of space-separated integers per rotor, with the reflector last.
     */
    private boolean loadRotors() {
        chooser.resetChoosableFileFilters();
        if (mainPane.getSelectedIndex() == 0) {
            chooser.setFileFilter(new FileNameExtensionFilter(
                    "Image Rotor files", "imagerotors"));
        } else {
            chooser.setFileFilter(new FileNameExtensionFilter("Text Rotor files",
            "textrotors"));
        }
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            String path;
            BufferedReader input = null;
            // parse rotors
            try {
                path = chooser.getCurrentDirectory().toString()
                + File.separator
                + chooser.getSelectedFile().getName();

                input = new BufferedReader(new FileReader(path));
                // If the file has fewer lines than the count, readLine returns null, and the
                // NullPointerException from split reaches the General Error handler.
                int rotorCount = Integer.parseInt(input.readLine());
                int rotors[][] = new int[rotorCount][];
                String split[];
                for (int x = 0; x < rotorCount; x++) {
                    split = input.readLine().split(" ");
                    rotors[x] = new int[split.length];
                    for (int y = 0; y < split.length; y++) {
                        rotors[x][y] = Integer.parseInt(split[y]);
                    }
                }
                // The parsed rotors go to the coder for the current tab, and the label then shows
                // how many positions that coder needs.
                if (mainPane.getSelectedIndex() == 0) {
                    imageCoder.setRotors(rotors);
                } else {
                    textCoder.setRotors(rotors);
                }
                numOfKeys.setText(Integer.toString(rotorCount) + " keys required");
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "File IO Error", "Fail",
                        JOptionPane.WARNING_MESSAGE);
            } catch (Exception e) {
                e.printStackTrace();
                JOptionPane.showMessageDialog(null, "General Error", "Fail",
                        JOptionPane.WARNING_MESSAGE);
            } finally {
                // The reader is closed both after success and after every failure.
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Explains the key format, the allowed key ranges for images and text, and the steps for
     * processing.
     */
    private void showHelpDialog() {
        JOptionPane.showMessageDialog(null,
                "Enter starting rotor positions spaced by spaces.\n"
                + "Example: 4 8 15 16 23 42\n"
                + "For images, keys can be between 0 and 255 inclusive.\n"
                + "For text, keys can be beween 0 and 25 inclusive.\n"
                + "Load the rotor file and click process.\n"
                + "To decrypt, load the encrypted image/text, an identical "
                + "rotor file used by your friend,\n"
                + "and the same starting keys used by your friend, and click "
                + "process.\n" + "Program by Jordan Vale\n"
                + "Inspired by K.M., L.P., and N.Q.\n"
                + "Licensed under the GNU GPL available at "
                + "<http://www.gnu.org/licenses/>", "Help",
                JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * Scales only the displayed copy to fit 375 x 368 while keeping the aspect ratio, using the
     * side that overflows more; fullsizeImage itself is left untouched. Example: 750 x 400 has a
     * width ratio of 2 against a height ratio of about 1.09, so it is shown at 375 x 200.
     */
    private void refreshImage() {
        if (fullsizeImage.getWidth() > MAX_IMAGE_WIDTH
                && (((double) fullsizeImage.getWidth()) / MAX_IMAGE_WIDTH) > (((double) fullsizeImage
                        .getHeight()) / MAX_IMAGE_HEIGHT)) {
            displayedImage.setIcon(new ImageIcon(fullsizeImage
                    .getScaledInstance(MAX_IMAGE_WIDTH,
                    (int) (((double) MAX_IMAGE_WIDTH) / fullsizeImage
                            .getWidth() * fullsizeImage.getHeight()),
                    Image.SCALE_DEFAULT)));
        } else if (fullsizeImage.getHeight() > MAX_IMAGE_HEIGHT
                && (((double) fullsizeImage.getHeight()) / MAX_IMAGE_HEIGHT) > (((double) fullsizeImage
                        .getWidth()) / MAX_IMAGE_WIDTH)) {
            // Example: 300 x 736 has a height ratio of 2 against a width ratio of 0.8, so it is
            // shown at 150 x 368.
            displayedImage.setIcon(new ImageIcon(fullsizeImage.getScaledInstance((int) (((double) MAX_IMAGE_HEIGHT)
                    / fullsizeImage.getHeight() * fullsizeImage.getWidth()),
                    MAX_IMAGE_HEIGHT,
            Image.SCALE_DEFAULT)));
        } else {
            // Otherwise the full-size image is shown, as happens for any image that fits within
            // 375 x 368.
            displayedImage.setIcon(new ImageIcon(fullsizeImage));
        }
    }

    /**
     * Creating the window is enough to start the program, because the constructor makes it
     * visible.
     */
    public static void main(String args[]) {
        new EnigmaMainWindow();
    }

}
