/**
 * The purchase catalogue. It keeps what addItem registers, by id, and how often each item was
 * bought. No line of the game buys anything, so every count stays 0.
 */
public class Store {
    public int[] values = new int[9];
    public String[][] descriptions = new String[9][];
    public String[][] successTexts = new String[9][];
    public int[] persistent = new int[9];
    public int[] limits = new int[9];
    public int[] scales = new int[9];
    public String[] limitTexts = new String[9];
    public int[] purchaseCounts = new int[9];

    public void addItem(int id, int value, String[] description, String[] successText, int persistent, int limit, int scale, String limitText) {
        values[id] = value;
        descriptions[id] = description;
        successTexts[id] = successText;
        this.persistent[id] = persistent;
        limits[id] = limit;
        scales[id] = scale;
        limitTexts[id] = limitText;
    }
}
