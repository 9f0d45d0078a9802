/*
 * Loads timed lyrics from a block embedded at the tail of a file and turns them into Line objects
 * sorted by start time. parseLrcFromFile locates the block through a four-byte trailer, decodes it
 * as UTF-8 and passes the text to parseFromLrc. parseFromLrc collects time tags, the ti and ar
 * tags, and an if tag of per-character durations, then builds one Line per time tag. tag2time and
 * parseBase32 turn tag text into numbers. positionOfTime maps a time back to a line index.
 */
package com.beldanor.kgezhiwang.pai_hang_bang;

import android.util.SparseArray;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Holds the title, singer and lines built by parseFromLrc; when built there, lines are in
 * ascending offset order.
 */
public class Lyric {
    public String title;
    public String singer;
    public Line[] lines;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }

    public Line[] getLines() {
        return lines;
    }

    public void setLines(Line[] lines) {
        this.lines = lines;
    }

    public Lyric(String title, String singer, Line[] lines) {
        this.title = title;
        this.singer = singer;
        this.lines = lines;
    }

    /**
     * Converts a bracketed tag such as [mm:ss.xx] or [h:mm:ss.xx] to milliseconds, treating the
     * digits after the dot as hundredths: [01:02.50] gives ((1*60)+2)*1000 + 50*10 = 62500. A tag
     * without brackets, without a dot, or without a colon before the dot returns -1.
     */
    private static int tag2time(String tag) {
        int len = tag.length();
        if ((len >= 2) && (tag.charAt(0) == '[') && (tag.charAt(len-1) == ']')) {
            int limit = len - 1;
            int st = tag.lastIndexOf('.');
            int time = -1;
            // The body runs at most once; the loop only gives the early break when the seconds
            // colon is missing, which leaves time at -1.
            while (st > 0) {
                int ms = Integer.parseInt(tag.substring(st+1, limit));
                limit = st;
                st = tag.lastIndexOf(':', limit);
                if (st <= 0) break;
                int s = Integer.parseInt(tag.substring(st+1, limit));
                limit = st;
                // Searching from st-1 finds an optional hours colon; when there is none, st
                // becomes 0 so the minutes start just after the opening bracket.
                st = tag.lastIndexOf(':', st-1);
                if (st < 0) st = 0;
                int m = Integer.parseInt(tag.substring(st+1, limit));
                limit = st;
                time = ((m * 60) + s) * 1000 + ms * 10;
                if (st > 0) {
                    int h = Integer.parseInt(tag.substring(1, limit));
                    time += (h * 60) * 60 * 1000;
                }
                break;
            }
            return time;
        }
        return -1;
    }

    // Digits are read from the last character to the first.
    private static int parseBase32(String text) {
        // Because of that order the first character is the least significant digit: "12" gives 2,
        // then 2*32+1 = 65. Digits 0-9 map to 0-9 and A-V or a-v to 10-31; any other character,
        // including the Y and Z markers, yields -1.
        int v = 0;
        for (int i = text.length() - 1; i >= 0; i--) {
            char ch = text.charAt(i);
            if ((ch >= '0') && (ch <= '9')) {
                v <<= 5;
                v += (ch - '0');
            }else if ((ch >= 'A') && (ch <= 'V')) {
                v <<= 5;
                v += (ch - 'A' + 10);
            }else if ((ch >= 'a') && (ch <= 'v')) {
                v <<= 5;
                v += (ch - 'a' + 10);
            }else {
                return -1;
            }
        }
        return v;
    }

    /**
     * Returns null when the file is missing or four bytes or shorter, when the 0xFE 0xFE marker is
     * absent, or when reading fails; IO errors are printed, not thrown.
     */
    public static Lyric parseLrcFromFile(String filePath){
        Lyric result = null;
        File srcFile = new File(filePath);
        if( srcFile.exists() ){
            long fileSize = srcFile.length();
            if( fileSize > 4 ){
                FileInputStream fIn = null;
                try {
                    // Trailer: 2-byte little-endian size of the embedded block, then 0xFE 0xFE.
                    fIn = new FileInputStream(srcFile);
                    int wIfSize = 0;
                    int wSize = 0;
                    fIn.skip(fileSize-4);
                    wIfSize |= fIn.read();
                    wIfSize |= (fIn.read() << 8);
                    // The size is accepted only if both marker bytes match; otherwise wSize stays
                    // 0 and the still-open stream is closed in finally.
                    if( fIn.read() == 0xFE && fIn.read() ==  0xFE ){
                        fIn.close();
                        fIn = null;

                        wSize = wIfSize;
                    }

                    // The block ends just before the trailer: for a 1000-byte file with size 100,
                    // it starts at 1000-4-100 = 896. Its own first two bytes, little-endian, give
                    // the length of the lyric text after them.
                    if( (wSize > 0) && (fileSize > wSize+4) ){
                        fIn = new FileInputStream(srcFile);
                        fIn.skip(fileSize-4 - wSize);
                        int wLrcSize = 0;
                        wLrcSize |= fIn.read();
                        wLrcSize |= (fIn.read() << 8);
                        byte[] wLrcBuf = new byte[wLrcSize];
                        fIn.read(wLrcBuf);

                        String srcLrc = new String(wLrcBuf, "UTF-8");
                        result = parseFromLrc(srcLrc);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    if( fIn != null ){
                        try {
                            fIn.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * One timed lyric line: offset is its start in milliseconds from tag2time, and the lyric is
     * padded to at least one character per duration.
     */
    public static class Line{
        public final boolean isPrep;
        public final int offset;
        public final int duration;
        public final String lyric;
        public final int[] charDurs;
        public Line(int offset, String lyric, int[] charDurs) {
            this.offset = offset;
            this.charDurs = charDurs;
            int len, i, ch;
            ch = 0;
            // Sums the per-character durations; an empty charDurs gives duration 0.
            for (i = 0; i < charDurs.length; ch += charDurs[i++]);
            duration = ch;
            len = lyric.length();
            // An empty lyric is filled with one '#' per duration, so three durations give "###"
            // and the line counts as a prep line; non-empty text is padded with spaces instead.
            if (len == 0) {
                for (; len < charDurs.length; len++, lyric = (lyric + '#'));
            } else {
                for (; len < charDurs.length; len++, lyric = (lyric + ' '));
            }
            // isPrep is also true for text that itself starts with '#'; prep lines keep any '@'
            // characters unchanged.
            this.isPrep = (len > 0) && (lyric.charAt(0) == '#');
            if (!this.isPrep) {
                // '@' and the character after it are dropped
                StringBuffer sb = new StringBuffer();
                char c;
                for (i = 0; i < len; i++) {
                    c = lyric.charAt(i);
                    if (c == '@') {
                        if (i + 1 < len) {
                            i++;
                        }
                    } else {
                        sb.append(c);
                    }
                }
                lyric = sb.toString();
            }
            this.lyric = lyric;
        }
    }

    /**
     * Returns the index of the first line whose offset is less than 1000 ms from the given time,
     * or -1. With lines at 10000 and 10500, a time of 10800 matches index 0 because |10000-10800|
     * = 800.
     */
    public int positionOfTime(int offset){
        int wPos;
        for( wPos = 0; wPos < lines.length; ++wPos ){
            Line wLine = lines[wPos];
            if( Math.abs(wLine.offset - offset)<1000 )
                return wPos;
        }
        return -1;
    }

    /**
     * Does one pass over the text, then a build step. Time-tagged lines fill the sorted offset
     * list and the text map, ti and ar set title and artist, and if fills duration lists keyed by
     * offset. Characters outside lines that begin with '[' are skipped one at a time.
     */
    private static Lyric parseFromLrc(String lrc) {
        int id;
        String defTitle, defArtist;
        SparseArray<ArrayList<Integer>> cDurSrc;
        ArrayList<Integer> lines;
        SparseArray<String> text;
        Line[] lineArry;
        int offset;
        int start, limit;
        defTitle = "";
        defArtist = "";
        cDurSrc = new SparseArray<ArrayList<Integer>>();
        lines = new ArrayList<Integer>();
        text = new SparseArray<String>();
        start = 0;
        limit = lrc.length();
        while (start < limit) {
            int ch = lrc.charAt(start);
            if (ch != '[') {
                start++;
                continue;
            }
            ch = lrc.indexOf('\n', start);
            if (ch < 0) {
                ch = limit;
            }
            int end = ch;
            // Drops a Windows line ending so tag values do not end in '\r'.
            if ((end > start) && (lrc.charAt(end-1) == '\r')) {
                end -= 1;
            }
            if (end <= start) {
                start++;
                continue;
            }
            String line = lrc.substring(start, end);
            // From here end is the length of line, not an index into lrc.
            end -= start;
            String tag, value;
            // Moves start past the newline, so the next iteration begins on the following line.
            start = ch + 1;
            ch = line.charAt(1);
            // A digit after '[' marks a timed line; anything else is read as a name:value tag.
            if ((ch >= '0') && (ch <= '9')) {
                // The text after the last ']' is shared by every time tag on the line, so
                // "[00:10.00][00:20.00]Hi" yields offsets 10000 and 20000, both with "Hi".
                offset = line.lastIndexOf(']');
                if (offset >= 0) {
                    if(offset + 1 >= end){
                        value = "";
                    }
                    else
                        value = line.substring(offset + 1);
                    id = 0;
                    while ((id < end) && (line.charAt(id) == '[')) {
                        offset = line.indexOf(']', id);
                        if (offset < 0) {
                            break;
                        }
                        offset++;
                        String timeTag = line.substring(id, offset);
                        id = offset;
                        offset = tag2time(timeTag);
                        // A tag that is not a valid time ends tag reading for this line; offsets
                        // already read stay recorded.
                        if (offset < 0) {
                            break;
                        }
                        // keep the offsets sorted
                        int i = 0;
                        int size = lines.size();
                        // Inserts after any equal offsets. A repeated time adds a second list
                        // entry, but text.put keeps only the latest value, so both entries get
                        // that text.
                        while (i < size) {
                            if (lines.get(i).intValue() > offset) {
                                break;
                            }
                            i++;
                        }
                        if (i < size) {
                            lines.add(i, offset);
                        }else {
                            lines.add(offset);
                        }
                        text.put(offset, value);
                    }
                }

                continue;
            }
            offset = line.indexOf(':');
            if (offset > 0) {
                tag = line.substring(1, offset);
                offset++;
                // Drops the closing ']', so [ti:Song] gives "Song".
                end--;
                if (tag.equalsIgnoreCase("ti")) {
                    defTitle = line.substring(offset, end);
                } else if (tag.equalsIgnoreCase("ar")) {
                    defArtist = line.substring(offset, end);
                } else if (tag.equalsIgnoreCase("if")) {
                    // Z/z starts a line keyed by its offset, Y/y adds a character duration to it.
                    ArrayList<Integer> cDur = null;
                    // Each pass reads one marker, then the base-32 digits up to the next marker:
                    // [if:Z0Y5Y8] starts a list for offset 0 and adds 5 and 8. A Z with an invalid
                    // number sets cDur to null, so the Y values after it are dropped until the
                    // next valid Z. Two adjacent markers parse nothing, and the second is read as
                    // the marker on the next pass.
                    while (offset < end) {
                        ch = line.charAt(offset++);
                        int next;
                        for (next = offset; next < end; next++) {
                            char c = line.charAt(next);
                            if ((c == 'Z') || (c == 'Y') || (c == 'z') || (c == 'y')) {
                                break;
                            }
                        }
                        if (next != offset) {
                            id = parseBase32(line.substring(offset, next));
                            if ((ch == 'Z') || (ch == 'z')) {
                                cDur = null;
                                if (id >= 0) {
                                    cDur = new ArrayList<Integer>();
                                    cDurSrc.put(id, cDur);
                                }
                            } else if (cDur != null) {
                                cDur.add(Integer.valueOf(id));
                            }
                            offset = next;
                        }
                    }
                }
            }
        }
        // Offsets come from the sorted list, so lineArry is in ascending time order; an offset
        // with no if entry gets an empty duration array and duration 0.
        lineArry = new Line[lines.size()];
        for (start = 0; start < lineArry.length; start++) {
            offset = lines.get(start).intValue();
            String lyric = text.get(offset);
            int[] cDurs = new int[0];
            ArrayList<Integer> cdl = cDurSrc.get(offset);
            if (cdl != null) {
                int cnt = cdl.size();
                cDurs = new int[cnt];
                for (int i = 0; i < cnt; i++) {
                    cDurs[i] = cdl.get(i).intValue();
                }
            }
            lineArry[start] = new Line(offset, lyric, cDurs);
        }
        return new Lyric(defTitle, defArtist, lineArry);
    }
}
