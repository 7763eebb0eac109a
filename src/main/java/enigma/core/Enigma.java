package enigma.core;

/**
 * The actual encryption and decryption class
 */
public class Enigma {

    /**
     * 2D array containing all of the rotor keys
     */
    int rotors[][];

    /**
     * Contains an array of current rotor positions
     */
    int indexes[];

    /**
     * Class constructor
     */
    public Enigma() {
        rotors = null;
        indexes = null;
    }

    /**
     * Class constructor which takes in rotor keys
     * @param rotorKeys A 2D array containing all of the rotor keys
     */
    public Enigma(int[][] rotorKeys) {
        setRotors(rotorKeys);
    }

    public void setRotors(int rotorKeys[][]) {
        rotors = rotorKeys;
    }

    public String encodeString(String input) {
        StringBuffer ans = new StringBuffer();
        input = input.toUpperCase();
        for (int x = 0; x < input.length(); x++) {
            char currentCharacter = input.charAt(x);
            if (Character.isLetter(currentCharacter)) {
                currentCharacter = encodeChar(currentCharacter);
            }
            ans.append(Character.toString(currentCharacter));
        }
        return ans.toString();
    }

    public char encodeChar(char input) {
        if (Character.isLetter(input)) {
            int letterNum = input - 'A';
            letterNum = convertLetterForward(letterNum);
            letterNum = convertLetterBackward(letterNum);
            incrementIndexes();
            return (char) (letterNum + 'A');
        } else {
            return 0;
        }
    }

    public int encodeNumber(int input) {
        if (input < rotors[0].length) {
            input = convertLetterForward(input);
            input = convertLetterBackward(input);
            incrementIndexes();
            return input;
        } else {
            return -1;
        }
    }

    /**
     * Sets the indexes for rotation and encryption
     * @param i the indexes...
     * @return true if the indexes are legal
     */
    public boolean setIndexes(int[] i) {
        if (i.length != rotors.length) {
            return false;
        } else {
            indexes = i;
            return true;
        }
    }

    /**
     * Returns the current rotor positions
     * @return an array of indexes
     */
    public int[] getIndexes() {
        return indexes;
    }

    /**
     * 
     * @return the number of keys that this class requires
     */
    public int getRequiredNumOfKeys() {
        return rotors.length;
    }

    /**
     * @return whether or not this class already contains rotors
     */
    public boolean hasRotors() {
        if (rotors != null) {
            return true;
        } else {
            return false;
        }
    }

    private int convertLetterForward(int letterInNum) {
        int letterOutNum = -1;
        for (int r = 0; r < rotors.length; r++) {
            letterInNum = (letterInNum + indexes[r]) % rotors[r].length;
            int letterInLimbo = rotors[r][letterInNum];
            if (letterInLimbo < indexes[r]) {
                letterOutNum = letterInLimbo - indexes[r] + rotors[r].length;
            } else {
                letterOutNum = letterInLimbo - indexes[r];
            }
            letterInNum = letterOutNum;
        }
        return letterOutNum;
    }

    private int convertLetterBackward(int letterInNum) {
        int letterOutNum = -1;
        for (int r = rotors.length - 2; r >= 0; r--) {
            letterInNum = (letterInNum + indexes[r]) % rotors[r].length;
            int letterInLimbo = searchForLetter(r, letterInNum);
            if (letterInLimbo < indexes[r]) {
                letterOutNum = letterInLimbo - indexes[r] + rotors[r].length;
            } else {
                letterOutNum = letterInLimbo - indexes[r];
            }
            letterInNum = letterOutNum;
        }
        return letterOutNum;
    }

    /**
     * Looks for a letter in a rotor. Used only for backwards conversion.
     * @param rotor The rotor number to search
     * @param letter The letter to look for
     * @return the location of the letter
     */
    private int searchForLetter(int rotor, int letter) {
        for (int x = 0; x < rotors[rotor].length; x++) {
            if (rotors[rotor][x] == letter) {
                return x;
            }
        }
        return -1;
    }

    /**
     * Increments the indexes
     */
    private void incrementIndexes() {
        for (int r = 0; r < indexes.length; r++) {
            indexes[r]++;
            if (indexes[r] < rotors[r].length) {
                return;
            } else {
                indexes[r] = 0;
            }
        }
    }

}
