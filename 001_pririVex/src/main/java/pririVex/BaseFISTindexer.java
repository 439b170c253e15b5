/*
 * Matches a stream of incoming words against a fixed list of pattern words and reports matches
 * through overridable hooks (indexWord, indexBreak, beginIndexGroup, endIndexGroup, chaff).
 * Callers run setup first, may then set an index object, and then feed words, breaks and new
 * lines; both public indexWord calls go through sharedIndexWord, which compares each word to the
 * patterns with FISTindexUtils.wordsMatch. Mode 1 queues matches in itsPendings and emits them
 * only once every pattern has matched, mode 2 caches consecutive matches and emits them as one
 * group once the whole pattern sequence has matched in order, and any other mode emits each match
 * at once. Words that carry a polygon may be held per pattern in itsWordPartials and joined with
 * later words until the joined text matches.
 */
package pririVex;

import java.util.Vector;

public class BaseFISTindexer extends BaseFIST implements FISTindexer {
    //fields
    private char[][] itsWords;
    /**
     * 1, 2 or any other value selects one of the three matching strategies in sharedIndexWord.
     */
    private int itsMode;
    private boolean itsMatchWholeWords;
    private boolean itsMatchCase;
    private boolean itsNonspaceBreaks;
    /**
     * When true, words, partial pieces and break texts that the matching drops are passed to
     * chaff.
     */
    private boolean itsProcessChaff;
    /**
     * Current line count; -1 means counting is off until indexStartLines sets it to 0.
     */
    private int itsLine;

    /**
     * Per pattern, earlier words held as possible pieces of a match, joined in order with the next
     * word before matching.
     */
    private Vector[] itsWordPartials;
    /**
     * Mode 1 only: which patterns have matched since the queue in itsPendings was last flushed.
     */
    private boolean[] itsWordMatches;
    /**
     * Mode 2 cache: parallel arrays indexed by position in the pattern sequence, holding the index
     * object, partial pieces, word, polygon, property index and any following break of each word
     * matched so far.
     */
    private Object[] itsCachedIndexObjects;
    private BaseFISTindexerP[][] itsCachedWordPs;
    private String[] itsCachedWords;
    /**
     * Created lazily, only once a word with a polygon or a property index arrives; null means no
     * cached entry has one.
     */
    private int[][] itsCachedPolys;
    private int[] itsCachedPropIndexes;
    private Object[] itsCachedBreakIndexObjects;
    private String[] itsCachedBreakTexts;
    private int[][] itsCachedBreakPolys;
    /**
     * Mode 2: number of consecutive matches cached so far, which is also the pattern position the
     * next word must match.
     */
    private int itsWordIndex;

    /**
     * Object attached to every word reported after setIndexObject.
     */
    private Object itsIndexObject;
    /**
     * Mode 1 queue of BaseFISTindexerP entries and Boolean group markers (true opens a group,
     * false closes it), replayed by indexPending.
     */
    private Vector itsPendings;

    //constructor

    /*
    Initializes the fields
     */
    public BaseFISTindexer () {
        itsWords = null;
        itsLine = -1;
        itsProcessChaff = false;
        
        itsCachedIndexObjects = null;
        itsCachedWordPs = null;
        itsCachedWords = null;
        itsCachedPolys = null;
        itsCachedPropIndexes = null;
        
        itsCachedBreakIndexObjects = null;
        itsCachedBreakTexts = null;
        itsCachedBreakPolys = null;
        
        itsWordPartials = null;
        itsWordMatches = null;
        
        itsIndexObject = null;
        itsPendings = null;
    }
    
    //private helper functions

    /**
     * Make a polygon copy
     * @param poly
     * @return
     */
    private int[] makePolyCopy (int[] poly) {
        int[] ret = null;

        if (poly != null) {
            ret = new int[poly.length];
            System.arraycopy(poly,0,ret,0,ret.length);
        }
        return ret;
    }

    /**
     * Instantiate a Baseindexer P
     * @param obj
     * @param word
     * @param poly
     * @param prop_index
     * @return
     */
    private BaseFISTindexerP makeP (Object obj, String word, int[] poly, int prop_index) {
        BaseFISTindexerP ret;
        
        ret = new BaseFISTindexerP();
        ret.obj = obj;
        ret.word = word;
        ret.poly = poly;
        ret.prop_index = prop_index;
        
        return ret;
    }

    //check partial matchs
    /**
     * Returns the match state of the partials from pos joined with the word
     * @param word
     * @param partials
     * @param pos
     * @param pattern
     * @return
     */
    private int partialMatch (String word, Vector partials, int pos, char[] pattern) {
        StringBuffer sb;
        String str;
        int i;
        
        
        if (partials != null && pos < partials.size()) {
            sb = new StringBuffer();
            for (i = pos; i < partials.size(); i++) {
                str = ((BaseFISTindexerP) partials.elementAt(i)).word;
                if (str != null) {
                    sb.append(str);
                }
            }
            sb.append(word);
            
            //check for match
            int ret = FISTindexUtils.wordsMatch(new String(sb),pattern,itsMatchWholeWords,itsMatchCase,itsNonspaceBreaks);
            return ret;
        }
  
        return 0;
    }

    /**
     * Instantiates an array of Baseindexer P
     * @param partials
     * @param pos
     * @return
     */
    private BaseFISTindexerP[] partialArray (Vector partials, int pos) {
        BaseFISTindexerP[] ret = null;   
        int len;
        int i;
        
        if (partials != null && (len = partials.size() - pos) > 0) {
            ret = new BaseFISTindexerP[len];
            for (i = 0; i < len; i++) {
                ret[i] = (BaseFISTindexerP) partials.elementAt(pos++);
            }
        }
        
        return ret;
    }

    /**
     * Add pending object
     * @param obj
     * @param word
     * @param poly
     * @param prop_index
     */
    private void addPending (Object obj, String word, int[] poly, int prop_index) {
        if (itsPendings == null) {
            itsPendings = new Vector();
        }
        //append
        itsPendings.addElement(makeP(obj,word,poly,prop_index));
    }

    /**
     * Add pending Group
     * @param begin
     */
    private void addPendingGroup (boolean begin) {
        if (itsPendings == null) {
            itsPendings = new Vector();
        }
        itsPendings.addElement(new Boolean(begin));
    }

    /**
     * Indexes pendings
     */
    private void indexPending () {
        Object obj;
        BaseFISTindexerP ip;
        int i;
        
        if (itsPendings != null) {
            for (i = 0; i < itsPendings.size(); i++) {
                obj = itsPendings.elementAt(i);
                if (obj instanceof BaseFISTindexerP) {
                    ip = (BaseFISTindexerP) obj;
                    if (ip.prop_index >= 0) {
                        indexWord(ip.obj,ip.word,ip.prop_index);
                    } else {
                        indexWord(ip.obj,ip.word,ip.poly);
                    }
                } else if (obj instanceof Boolean) {
                    if (((Boolean) obj).booleanValue()) {
                        beginIndexGroup();
                    } else {
                        endIndexGroup();
                    }
                }
            }
        }
    }

    /**
     * Dump pending
     */
    private void dumpPending () {
        if (itsPendings != null) {
            itsPendings.removeAllElements();
        }
    }

    /**
     * Initializes
     * @param words
     * @param mode
     * @param match_whole_words
     * @param match_case
     * @param nonspace_breaks
     */
    protected void setup (char[][] words, int mode, boolean match_whole_words, boolean match_case, boolean nonspace_breaks){
        itsWords = words;
        itsMode = mode;
        itsMatchWholeWords = match_whole_words;
        itsMatchCase = match_case;
        itsNonspaceBreaks = nonspace_breaks;
        
        if (itsWords != null) {
            if (itsWordPartials == null || itsWordPartials.length < itsWords.length) {
                itsWordPartials = new Vector[itsWords.length];
            }
            switch (itsMode) {
                case 1:
                    if (itsWordMatches == null || itsWordMatches.length < itsWords.length) {
                        itsWordMatches = new boolean[itsWords.length];
                    }
                    //resets all
                    for (int i = 0; i < itsWords.length; i++) {
                        itsWordMatches[i] = false;
                    }
                    break;
                case 2:
                    if (itsCachedIndexObjects == null || itsCachedIndexObjects.length < itsWords.length) {
                        itsCachedIndexObjects = new Object[itsWords.length];
                    }
                    if (itsCachedWordPs == null || itsCachedWordPs.length < itsWords.length) {
                        itsCachedWordPs = new BaseFISTindexerP[itsWords.length][];
                    }
                    if (itsCachedWords == null || itsCachedWords.length < itsWords.length) {
                        itsCachedWords = new String[itsWords.length];
                    }
                    if (itsCachedPolys != null && itsCachedPolys.length < itsWords.length) {
                        itsCachedPolys = new int[itsWords.length][];
                    }
                    if (itsCachedPropIndexes != null && itsCachedPropIndexes.length < itsWords.length) {
                        itsCachedPropIndexes = new int[itsWords.length];
                    }
                    if (itsCachedBreakIndexObjects == null || itsCachedBreakIndexObjects.length < itsWords.length) {
                        itsCachedBreakIndexObjects = new Object[itsWords.length];
                    }
                    if (itsCachedBreakTexts == null || itsCachedBreakTexts.length < itsWords.length) {
                        itsCachedBreakTexts = new String[itsWords.length];
                    }
                    if (itsCachedBreakPolys != null && itsCachedBreakPolys.length < itsWords.length) {
                        itsCachedBreakPolys = new int[itsWords.length][];
                    }
                    break;
            }
        }
        
        //reset
        reset();
    }
    
    //func to change fields

    /**
     * Set value for process Chaff
     * @param value
     */
    protected void setProcessChaff (boolean value) {
        itsProcessChaff = value;
    }

    /**
     * Return the indexer object
     * @return
     */
    protected Object getObj () {
        return itsIndexObject;
    }

    /**
     * Return the indexed line
     * @return
     */
    protected int getLine () {
        return itsLine;
    }
    
    //reset

    /**
     * Reset the values
     */
    protected void reset () {
        itsLine = -1;
        itsWordIndex = 0;
        
        dumpPending();
    }

    /**
     * Set the indexed Object
     * @param index_object
     */
    protected void setIndexObject (Object index_object) {
        itsIndexObject = index_object;
        itsLine = -1;
    }
    
    //functions to be overrided


    /**
     * Handle a word that was not indexed
     * @param word
     */
    protected void chaff (String word) {

    }

    /**
     * Begin an index Group
     */
    protected void beginIndexGroup () {

    }

    /**
     * Index Word
     * @param obj
     * @param word
     * @param poly
     */
    protected void indexWord (Object obj, String word, int[] poly) {

    }

    /**
     * Break text
     * @param obj
     * @param text
     * @param poly
     */
    protected void indexBreak (Object obj, String text, int[] poly) {

    }

    /**
     * Index Word
     * @param obj
     * @param word
     * @param prop_index
     */
    protected void indexWord (Object obj, String word, int prop_index) {

    }

    /**
     * End an index Group
     */
    protected void endIndexGroup () {

    }

    /**
     * Helper function for chafing
     * @param index
     */
    private void chaffCachedWords (int index) {
        BaseFISTindexerP ip;
        int j;
        int prop_index;
        
        for (int i = 0; i < index; i++) {
            if (itsCachedWordPs[i] != null) {
                for (j = 0; j < itsCachedWordPs[i].length; j++) {
                    ip = itsCachedWordPs[i][j];
                    if (ip.prop_index < 0) {
                        chaff(ip.word);
                    }
                }
            }
            // Without a property index array no cached word has one, so -1 sends the word to
            // chaff.
            prop_index = -1;
            if (itsCachedPropIndexes != null) {
                prop_index = itsCachedPropIndexes[i];
            }
            if (prop_index < 0) {
                chaff(itsCachedWords[i]);
            }
            if (itsCachedBreakIndexObjects[i] != null) {
                chaff(itsCachedBreakTexts[i]);
            }
        }
    }

    /**
     * Shared implementation of indexer function
     * @param word
     * @param poly
     * @param prop_index
     * @param poss_hyphen
     */
    private void sharedIndexWord (String word, int[] poly, int prop_index, boolean poss_hyphen) {
        if (itsWords != null) {
            int match;
            int start;
            int end;
            int partial_match;
            int[] seconds;
            BaseFISTindexerP p_entry = null;
            Vector v;
            int i;
            BaseFISTindexerP ip;
            boolean same;
                        
            // The copy, not poly, is what gets stored in partials, the pending queue and the mode
            // 2 cache.
            seconds = makePolyCopy(poly);
            switch (itsMode) {
                case 2:
                    start = itsWordIndex;
                    end = itsWordIndex;
                    break;
                default:
                    start = 0;
                    end = itsWords.length - 1;
                    break;
            }
            partial_match = 0;
            
            BaseFISTindexerP[] partials = null;
            
            // Setting partial_match to 1 ends the loop, so later patterns keep their partials
            // untouched.
            for (int j = start; partial_match == 0 && j <= end; j++) {
                match = FISTindexUtils.wordsMatch(word,itsWords[j],itsMatchWholeWords,itsMatchCase,itsNonspaceBreaks);
                
                // cond means this pattern's partials are cleared after the checks; entry_need
                // means the word is kept as a new partial for this pattern.
                boolean cond = true;
                boolean entry_need = false;
                
                switch (match) {
                    case 0:
                        // No direct match: the word may still complete the text held in this
                        // pattern's partials.
                        if (poss_hyphen) {
                            match = partialMatch(word,itsWordPartials[j],0,itsWords[j]);
                            switch (match) {
                                case 1:
                                    partial_match = 1;
                                    //skip leading partials not needed for the match
                                    for (i = 0; partialMatch(word,itsWordPartials[j],i+1,itsWords[j]) == 1; i++);
                                    partials = partialArray(itsWordPartials[j],i);
                                    break;
                                // The joined text is still incomplete, so the partials stay and
                                // the word is appended to them.
                                case 2:
                                    cond = false;
                                    entry_need = true;
                                    break;
                            }
                        }
                        break;
                    case 1:
                        partial_match = 1;
                        break;
                    // Result 2 on its own: the joined text is tried first; if that returns 0, the
                    // old partials are cleared and this word starts a new chain.
                    case 2:
                        if (poss_hyphen) {
                            match = partialMatch(word,itsWordPartials[j],0,itsWords[j]);
                            switch (match) {
                                case 0:
                                    entry_need = true;
                                    break;
                                case 1:
                                    partial_match = 1;
                                    //skip leading partials not needed for the match
                                    for (i = 0; partialMatch(word,itsWordPartials[j],i+1,itsWords[j]) == 1; i++);
                                    partials = partialArray(itsWordPartials[j],i);
                                    break;
                                case 2:
                                    cond = false;
                                    entry_need = true;
                                    break;
                            }
                        }
                        break;
                    default:
                        break;
                }
                
                // Runs before the new entry is added, so a word starting a new chain is not
                // cleared with the old one; partials copied by partialArray survive because that
                // array is separate from the vector.
                if (cond) {
                    v = itsWordPartials[j];
                    if (v != null) {
                        if (itsProcessChaff) {
                            for (i = 0; i < v.size(); i++) {
                                ip = (BaseFISTindexerP) v.elementAt(i);
                                if (ip.word != null) {
                                    chaff(ip.word);
                                }
                            }
                        }
                        v.removeAllElements();
                    }
                }
                if (entry_need) {
                    // One entry object is shared by every pattern that keeps this word.
                    if (p_entry == null) {
                        p_entry = makeP(itsIndexObject,word,seconds,prop_index);
                    }
                    if (itsWordPartials[j] == null) {
                        itsWordPartials[j] = new Vector();
                    }
                    itsWordPartials[j].addElement(p_entry);
                }
                // Only the first matching pattern is marked, since the loop ends there.
                if (partial_match != 0 && itsMode == 1) {
                    itsWordMatches[j] = true;
                }
            }
            
            switch (itsMode) {
                case 1:
                    // Matches are queued, with joined partials wrapped in a group, until every
                    // pattern's flag is set; then the queue is replayed, emptied and the flags
                    // reset. Queued words stay pending if the full set never matches.
                    if (partial_match != 0) {
                        if (partials != null) {
                            addPendingGroup(true);
                            for (i = 0; i < partials.length; i++) {
                                ip = partials[i];
                                addPending(ip.obj,ip.word,ip.poly,ip.prop_index);
                            }
                        }

                        addPending(itsIndexObject,word,seconds,prop_index);
                        if (partials != null) {
                            addPendingGroup(false);
                        }
                        
                        //check whether all words have matched
                        same = true;
                        for (i = 0; i < itsWords.length; i++) {
                            if (itsWordMatches[i] == false) {
                                same = false;
                                break;
                            }           
                        }
                        if (same) {
                            indexPending();
                            dumpPending();
                            for (i = 0; i < itsWords.length; i++) {
                                itsWordMatches[i] = false;
                            }
                        }
                    }
                    break;
                case 2:
                    // Created on first need with the length of itsCachedWords, which setup keeps
                    // at least as long as itsWords; filling with -1 marks earlier entries as
                    // having no property index.
                    if (seconds != null && itsCachedPolys == null) {
                        itsCachedPolys = new int[itsCachedWords.length][];
                    }
                    if (prop_index >= 0 && itsCachedPropIndexes == null) {
                        itsCachedPropIndexes = new int[itsCachedWords.length];
                        java.util.Arrays.fill(itsCachedPropIndexes, -1);
                    }
                    
                    if (partial_match != 0) {
                        itsCachedIndexObjects[itsWordIndex] = itsIndexObject;
                        itsCachedWordPs[itsWordIndex] = partials;
                        itsCachedWords[itsWordIndex] = word;
                        if (itsCachedPolys != null) {
                            itsCachedPolys[itsWordIndex] = seconds;
                        }
                        if (itsCachedPropIndexes != null) {
                            itsCachedPropIndexes[itsWordIndex] = prop_index;
                        }
                        // Clears any break left in this slot by an earlier sequence; indexBreak
                        // fills it if a break follows this word.
                        itsCachedBreakIndexObjects[itsWordIndex] = null;
                        
                        itsWordIndex++;
                        // Whole sequence matched: each position's partials, word and break are
                        // emitted inside one group, the cache is cleared and matching starts over.
                        // With 3 patterns this runs on the third consecutive match.
                        if (itsWordIndex >= itsWords.length) {
                            beginIndexGroup();
                            
                            int j2;

                            for (int k = 0; k < itsWordIndex; k++) {
                                if (itsCachedWordPs[k] != null) {
                                    for (j2 = 0; j2 < itsCachedWordPs[k].length; j2++) {
                                        ip = itsCachedWordPs[k][j2];
                                        if (ip.prop_index >= 0) {
                                            indexWord(ip.obj,ip.word,ip.prop_index);
                                        } else {
                                            indexWord(ip.obj,ip.word,ip.poly);
                                        }
                                    }
                                }

                                int[] sec_poly = null;
                                int sec_prop;

                                if (itsCachedPolys != null) {
                                    sec_poly = itsCachedPolys[k];
                                }
                                sec_prop = -1;
                                if (itsCachedPropIndexes != null) {
                                    sec_prop = itsCachedPropIndexes[k];
                                }
                                if (sec_prop >= 0) {
                                    indexWord(itsCachedIndexObjects[k],itsCachedWords[k],sec_prop);
                                } else {
                                    indexWord(itsCachedIndexObjects[k],itsCachedWords[k],sec_poly);
                                }
                                if (itsCachedBreakIndexObjects[k] != null) {
                                    int[] b_poly = null;

                                    if (itsCachedBreakPolys != null) {
                                        b_poly = itsCachedBreakPolys[k];
                                    }
                                    indexBreak(itsCachedBreakIndexObjects[k],itsCachedBreakTexts[k],b_poly);
                                }
                                
                                //clear cache entry
                                itsCachedIndexObjects[k] = null;
                                itsCachedWordPs[k] = null;
                                itsCachedWords[k] = null;
                                if (itsCachedPolys != null) {
                                    itsCachedPolys[k] = null;
                                }
                                if (itsCachedPropIndexes != null) {
                                    itsCachedPropIndexes[k] = -1;
                                }
                                itsCachedBreakIndexObjects[k] = null;
                                itsCachedBreakTexts[k] = null;
                                if (itsCachedBreakPolys != null) {
                                    itsCachedBreakPolys[k] = null;
                                }
                            }
                            
                            endIndexGroup();
                            
                            itsWordIndex = 0;
                        }
                    } else if (p_entry != null) {
                        
                    } else {
                        // Mismatch: find the smallest shift i such that cached words from i onward
                        // match patterns from 0 onward and the new word matches the pattern right
                        // after them, so a sequence can restart inside words already seen. With 3
                        // patterns and 2 cached words, i = 1 keeps cached word 1 as entry 0 when
                        // it matches pattern 0 and the new word matches pattern 1; itsWordIndex
                        // then becomes 2.
                        int kept = 0;
                        
                        for (i = 1; i <= itsWordIndex; i++) {
                            same = true;
                            for (int j3 = i; j3 < itsWordIndex; j3++) {
                                if (FISTindexUtils.wordsMatch(itsCachedWords[j3],itsWords[j3-i],
                                        itsMatchWholeWords,itsMatchCase,itsNonspaceBreaks) != 1) {
                                    same = false;
                                    break;
                                }
                            }
                            
                            if (same && FISTindexUtils.wordsMatch(word,itsWords[itsWordIndex-i], 
                                    itsMatchWholeWords,itsMatchCase,itsNonspaceBreaks) == 1) {
                                //shift the cached words down to the new start
                                kept = itsWordIndex - i;
                                // The first i entries drop out of the sequence.
                                if (itsProcessChaff) {
                                    chaffCachedWords(i);
                                }
                                if (kept > 0) {
                                    System.arraycopy(itsCachedIndexObjects,i,itsCachedIndexObjects,0,kept);
                                    System.arraycopy(itsCachedWordPs,i,itsCachedWordPs,0,kept);
                                    System.arraycopy(itsCachedWords,i,itsCachedWords,0,kept);
                                    if (itsCachedPolys != null) {
                                        System.arraycopy(itsCachedPolys,i,itsCachedPolys,0,kept);
                                    }
                                    if (itsCachedPropIndexes != null) {
                                        System.arraycopy(itsCachedPropIndexes,i,itsCachedPropIndexes,0,kept);
                                    }
                                    System.arraycopy(itsCachedBreakIndexObjects,i,itsCachedBreakIndexObjects,0,kept);
                                    System.arraycopy(itsCachedBreakTexts,i,itsCachedBreakTexts,0,kept);
                                    if (itsCachedBreakPolys != null) {
                                        System.arraycopy(itsCachedBreakPolys,i,itsCachedBreakPolys,0,kept);
                                    }
                                }
                                
                                // The new word goes right after the kept entries, and kept++
                                // counts it.
                                itsCachedIndexObjects[kept] = itsIndexObject;
                                itsCachedWordPs[kept] = partials;
                                itsCachedWords[kept] = word;
                                if (itsCachedPolys != null) {
                                    itsCachedPolys[kept] = seconds;
                                }
                                if (itsCachedPropIndexes != null) {
                                    itsCachedPropIndexes[kept] = prop_index;
                                }
                                itsCachedBreakIndexObjects[kept] = null;
                                kept++;
                                                                
                                break;
                            }
                        }
                        // kept stays 0 only when no shift fits, so every cached entry and the word
                        // itself are dropped.
                        if (itsProcessChaff && kept == 0) {
                            chaffCachedWords(itsWordIndex);
                            chaff(word);
                        }
                        itsWordIndex = kept;
                    }
                    break;
                default:
                    // Each match is reported at once, with joined partials and the word grouped
                    // together.
                    if (partial_match != 0) {
                        if (partials != null) {
                            beginIndexGroup();
                            for (i = 0; i < partials.length; i++) {
                                ip = partials[i];
                                if (ip.prop_index >= 0) {
                                    indexWord(ip.obj,ip.word,ip.prop_index);
                                } else {
                                    indexWord(ip.obj,ip.word,ip.poly);
                                }
                            }
                        }
                        if (prop_index >= 0) {
                            indexWord(itsIndexObject,word,prop_index);
                        } else {
                            indexWord(itsIndexObject,word,seconds);
                        }
                        if (partials != null) {
                            endIndexGroup();
                        }
                    } else if (itsProcessChaff) {
                        chaff(word); 
                    }
                    break;
            }
        }
    }

    /**
     * Dump all partials
     */
    private void dumpPartials () {
        // Empties every pattern's partials without passing them to chaff.
        if (itsWords != null) {
            for (int i = 0; i < itsWords.length; i++) {
                if (itsWordPartials[i] != null) {
                    itsWordPartials[i].removeAllElements();
                }
            }
        }
    }



    public void indexStartLines() {
        // Starts line counting at 0; indexNewLine then increments it.
        itsLine = 0;
    }

    public void indexWord(String word, int[] poly) {
        // Polygon words may take part in partial joining.
        sharedIndexWord(word,poly,-1,true);
    }

    public void indexBreak(String text, int[] poly) {
        // A break ends every partial chain. In mode 2 it is stored with the most recently cached
        // word and emitted with the sequence; with no cached word, and in other modes, its text
        // goes to chaff if enabled.
        dumpPartials();
        switch (itsMode) {
            case 2:
                int index = itsWordIndex - 1;
                if (index >= 0) {
                    itsCachedBreakIndexObjects[index] = itsIndexObject;
                    itsCachedBreakTexts[index] = text;
                    // The break polygon array is created on the first break that has a polygon.
                    if (poly != null && itsCachedBreakPolys == null) {
                        itsCachedBreakPolys = new int[itsCachedBreakIndexObjects.length][];
                    }
                    if (itsCachedBreakPolys != null) {
                        itsCachedBreakPolys[index] = makePolyCopy(poly);
                    }
                } else if (itsProcessChaff) {
                    chaff(text);
                }
                break;
            default:
                if (itsProcessChaff) {
                    chaff(text);
                }
                break;
        }
    }

    public void indexNewLine() {
        if (itsLine >= 0) {
            itsLine++;
        }
    }

    public void indexWord(String word, int prop_index) {
        // Property-indexed words carry no polygon and never join or form partials.
        sharedIndexWord(word,null,prop_index,false);
    }

    //other destroy functions

    /**
     * Destroys local Object
     */
    protected void localDestroy () {
        // Drops every array and the pending queue before the base class's own cleanup.
        itsWords = null;
        itsWordPartials = null;
        itsWordMatches = null;
        itsCachedIndexObjects = null;
        itsCachedWordPs = null;
        itsCachedWords = null;
        itsCachedPolys = null;
        itsCachedPropIndexes = null;
        itsCachedBreakIndexObjects = null;
        itsCachedBreakTexts = null;
        itsCachedBreakPolys = null;
        itsIndexObject = null;

        if (itsPendings != null) {
            itsPendings.removeAllElements();
            itsPendings = null;
        }

        //call to base
        super.localDestroy();
    }

}
