package com.bratenor.engine;

import android.telephony.cdma.CdmaCellLocation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The home system ids (SIDs) of CDMA operators. The sids folder holds a file per operator, named
 * by the essence of the operator's name, listing its SIDs separated by commas, spaces or lines.
 */
public class SidManager {

    private final File m_sidsFolder;
    private final HashMap<String, HashSet<Integer>> m_sidSets = new HashMap<String, HashSet<Integer>>();

    public SidManager(File sidsFolder) {
        m_sidsFolder = sidsFolder;
    }

    /**
     * The operator name lower-cased, with all but its letters and digits removed, so "AT&T" and
     * "at&t " meet; null for null.
     */
    public static String getOperatorNameEssence(String operatorName) {
        if (operatorName == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (char c : operatorName.toLowerCase().toCharArray()) {
            if (Character.isLetterOrDigit(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * The home SIDs of the operator, or null when they are not known.
     */
    public synchronized HashSet<Integer> getSidSetBy(String operator, CdmaCellLocation cdmaCellLoc) {
        String essence = getOperatorNameEssence(operator);
        if (essence == null || essence.length() == 0) {
            return null;
        }
        if (!m_sidSets.containsKey(essence)) {
            m_sidSets.put(essence, load(new File(m_sidsFolder, essence)));
        }
        return m_sidSets.get(essence);
    }

    private static HashSet<Integer> load(File sidFile) {
        if (!sidFile.exists()) {
            return null;
        }
        HashSet<Integer> sids = new HashSet<Integer>();
        try {
            BufferedReader br = new BufferedReader(new FileReader(sidFile));
            try {
                String line;
                while ((line = br.readLine()) != null) {
                    for (String tok : line.split("[,\\s]+")) {
                        if (tok.length() > 0) {
                            sids.add(Integer.valueOf(tok));
                        }
                    }
                }
            } finally {
                br.close();
            }
        } catch (Exception e) {
            return null;
        }
        return sids;
    }
}
