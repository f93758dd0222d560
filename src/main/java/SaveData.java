import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/**
 * Keeps the best score, last score, highest level reached, name table and bonus as one record in the
 * "HelloKitty" store. The layout is scores[0], scores[1] and levelReached as ints, entries[1][1],
 * five pairs from entries[2..6], then bonus. The reader and both writers must keep that order.
 */
public final class SaveData {
    public int[] scores;
    public int levelReached;
    public String[][] entries;
    public int bonus;

    /**
     * Defaults are set first, so they are what gets written when nothing can be read. entries[0]
     * is never filled.
     */
    public SaveData() {
        bonus = 0;
        scores = new int[] { 0, 0 };
        entries = new String[7][2];
        entries[1][0] = "0";
        entries[1][1] = "0";
        for (int i = 0; i < 5; i++) {
            entries[2 + i][0] = "-";
            entries[2 + i][1] = "0";
        }

        String name = "HelloKitty";
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true); // Create if necessary
            RecordEnumeration re = rs.enumerateRecords(null, null, true);
            // An empty store makes nextRecordId throw. The catch then appends the current field
            // values as the first record, and that write is dropped silently if it fails.
            byte[] raw = rs.getRecord(re.nextRecordId());
            ByteArrayInputStream bais = new ByteArrayInputStream(raw);
            DataInputStream ins = new DataInputStream(bais);
            scores[0] = ins.readInt();
            scores[1] = ins.readInt();
            levelReached = ins.readInt();
            // entries[1][0] is not stored; it is rebuilt from the last score.
            entries[1][0] = "" + scores[1];
            entries[1][1] = ins.readUTF();
            for (int i = 0; i < 5; i++) {
                entries[2 + i][0] = ins.readUTF();
                entries[2 + i][1] = ins.readUTF();
            }
            bonus = ins.readInt();
            rs.closeRecordStore();
        } catch (Exception e) {
            try {
                ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
                DataOutputStream outDataStream = new DataOutputStream(outBytes);
                outDataStream.writeInt(scores[0]);
                outDataStream.writeInt(scores[1]);
                outDataStream.writeInt(levelReached);
                outDataStream.writeUTF(entries[1][1]);
                for (int j = 0; j < 5; j++) {
                    outDataStream.writeUTF(entries[2 + j][0]);
                    outDataStream.writeUTF(entries[2 + j][1]);
                }
                outDataStream.writeInt(bonus);
                outDataStream.flush();
                outDataStream.close();
                byte[] data = outBytes.toByteArray();
                rs.addRecord(data, 0, data.length);
            } catch (Exception f) {
            }
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception g) {
                }
            }
        }
    }

    /**
     * score is the latest score, and scores[0] keeps the best one. table replaces entries by reference and needs non-null strings in rows 1 to 6,
     * since writeUTF throws on null and any failure here ends without saving.
     */
    public final void saveRecord(int score, int levelReached, String[][] table) {
        entries = table;
        if (score > scores[0]) {
            scores[0] = score;
        }
        scores[1] = score;
        this.levelReached = levelReached;
        RecordStore rs = null;

        try {
            rs = RecordStore.openRecordStore("HelloKitty", true); // Create if necessary

            ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
            DataOutputStream outDataStream = new DataOutputStream(outBytes);
            outDataStream.writeInt(scores[0]);
            outDataStream.writeInt(scores[1]);
            outDataStream.writeInt(levelReached);
            outDataStream.writeUTF(table[1][1]);
            for (int i = 0; i < 5; i++) {
                outDataStream.writeUTF(table[2 + i][0]);
                outDataStream.writeUTF(table[2 + i][1]);
            }
            outDataStream.writeInt(bonus);
            outDataStream.flush();
            outDataStream.close();
            byte[] data = outBytes.toByteArray();
            // Overwrites record 1, the first id a new store hands out, which the constructor
            // creates when the store is empty.
            rs.setRecord(1, data, 0, data.length);
        } catch (Exception f) {
        } finally {
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (Exception g) {
                }
            }
        }
    }
}
