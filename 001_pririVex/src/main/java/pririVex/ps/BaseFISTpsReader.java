package pririVex.ps;

import pririVex.BaseFIST;
import pririVex.ByteFISTbuffer;
import pririVex.ByteFISTreader;
import pririVex.FISTobj;
import pririVex.FISTprogress;
import pririVex.FISTstack;
import pririVex.StdByteFISTreader;
import pririVex.ps.ops.abs_op;
import pririVex.ps.ops.add_op;
import pririVex.ps.ops.aload_op;
import pririVex.ps.ops.anchorsearch_op;
import pririVex.ps.ops.and_op;
import pririVex.ps.ops.array_op;
import pririVex.ps.ops.astore_op;
import pririVex.ps.ops.atan_op;
import pririVex.ps.ops.begin_op;
import pririVex.ps.ops.ceiling_op;
import pririVex.ps.ops.clear_op;
import pririVex.ps.ops.cleardictstack_op;
import pririVex.ps.ops.closefile_op;
import pririVex.ps.ops.copy_op;
import pririVex.ps.ops.count_op;
import pririVex.ps.ops.countdictstack_op;
import pririVex.ps.ops.currentdict_op;
import pririVex.ps.ops.currentfile_op;
import pririVex.ps.ops.currentglobal_op;
import pririVex.ps.ops.currentmatrix_op;
import pririVex.ps.ops.currentpoint_op;
import pririVex.ps.ops.curveto_op;
import pririVex.ps.ops.cvi_op;
import pririVex.ps.ops.cvn_op;
import pririVex.ps.ops.cvr_op;
import pririVex.ps.ops.cvs_op;
import pririVex.ps.ops.cvx_op;
import pririVex.ps.ops.def_op;
import pririVex.ps.ops.dict_op;
import pririVex.ps.ops.dictstack_op;
import pririVex.ps.ops.div_op;
import pririVex.ps.ops.dtransform_op;
import pririVex.ps.ops.dup_op;
import pririVex.ps.ops.eexec_op;
import pririVex.ps.ops.end_op;
import pririVex.ps.ops.eq_op;
import pririVex.ps.ops.equal_op;
import pririVex.ps.ops.exch_op;
import pririVex.ps.ops.exec_op;
import pririVex.ps.ops.exit_op;
import pririVex.ps.ops.filter_op;
import pririVex.ps.ops.floor_op;
import pririVex.ps.ops.flush_op;
import pririVex.ps.ops.for_op;
import pririVex.ps.ops.forall_op;
import pririVex.ps.ops.ge_op;
import pririVex.ps.ops.get_op;
import pririVex.ps.ops.getinterval_op;
import pririVex.ps.ops.grestore_op;
import pririVex.ps.ops.gsave_op;
import pririVex.ps.ops.gt_op;
import pririVex.ps.ops.idiv_op;
import pririVex.ps.ops.idtransform_op;
import pririVex.ps.ops.if_op;
import pririVex.ps.ops.ifelse_op;
import pririVex.ps.ops.index_op;
import pririVex.ps.ops.internaldict_op;
import pririVex.ps.ops.itransform_op;
import pririVex.ps.ops.known_op;
import pririVex.ps.ops.le_op;
import pririVex.ps.ops.length_op;
import pririVex.ps.ops.lineto_op;
import pririVex.ps.ops.load_op;
import pririVex.ps.ops.loop_op;
import pririVex.ps.ops.lt_op;
import pririVex.ps.ops.matrix_op;
import pririVex.ps.ops.maxlength_op;
import pririVex.ps.ops.moveto_op;
import pririVex.ps.ops.mul_op;
import pririVex.ps.ops.ne_op;
import pririVex.ps.ops.neg_op;
import pririVex.ps.ops.newpath_op;
import pririVex.ps.ops.not_op;
import pririVex.ps.ops.or_op;
import pririVex.ps.ops.pop_op;
import pririVex.ps.ops.print_op;
import pririVex.ps.ops.put_op;
import pririVex.ps.ops.putinterval_op;
import pririVex.ps.ops.quit_op;
import pririVex.ps.ops.readhexstring_op;
import pririVex.ps.ops.readstring_op;
import pririVex.ps.ops.repeat_op;
import pririVex.ps.ops.restore_op;
import pririVex.ps.ops.roll_op;
import pririVex.ps.ops.round_op;
import pririVex.ps.ops.save_op;
import pririVex.ps.ops.setglobal_op;
import pririVex.ps.ops.stopped_op;
import pririVex.ps.ops.string_op;
import pririVex.ps.ops.sub_op;
import pririVex.ps.ops.transform_op;
import pririVex.ps.ops.type_op;
import pririVex.ps.ops.undef_op;
import pririVex.ps.ops.where_op;
import pririVex.ps.ops.xcheck_op;
import pririVex.ps.ops.xor_op;

import java.io.PrintStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class BaseFISTpsReader extends BaseFIST implements FISTpsReader {
  private ByteFISTreader itsInput = null;
  private int itsFileOffset;
  private FISTprogress itsProgress = null;
  private int itsProgressCount = 0;
  private int itsMaxRead = -1;
  private ByteFISTbuffer itsPreScan = null;
  private int itsPreScanFileOffset;
  private FISTstack itsExecutionStack = new FISTstack();
  private FISTstack itsOperandStack = new FISTstack();
  private Stack itsDictionaryStack = new Stack();
  private Object itsNull = new Object();
  private Vector itsFlags = new Vector();
  private Hashtable itsCurrents = new Hashtable();
  private int itsLoops = 0;
  private boolean itsExit = false;
  private Hashtable itsResources = new Hashtable();
  private Hashtable itsInternalDict = null;
  private int itsWatchFileOffset = -1;
  private int itsPendingC = -1;
  private boolean itsExitReadPs = false;
  private String itsPendingToken = null;
  private FISTpsImaging itsModel = null;
  private Stack itsModelStack = new Stack();
  private FISTpsGraphics itsOutput = null;
  private static final int MAX_SUBR_DEPTH = 10;
  private int itsSubrDepth = 0;
    
  protected BaseFISTpsReader() {
    Hashtable systemdict = new Hashtable();
    itsDictionaryStack.push(systemdict);
    Hashtable globaldict = new Hashtable();
    itsDictionaryStack.push(globaldict);
    Hashtable userdict = new Hashtable();
    itsDictionaryStack.push(userdict);
    Hashtable errordict = new Hashtable();
    populateDicts(systemdict, globaldict, userdict, errordict);
    initResources();
  }

  protected void setInput(ByteFISTreader input) {
    itsInput = input;
    itsFileOffset = 0;
    itsExecutionStack.clear();
  }

  protected void resetFileOffset(int fileOffset) {
    itsFileOffset = fileOffset;
  }

  protected void setProgress(FISTprogress progress) {
    itsProgress = progress;
  }

  protected int readC() {
    if (itsMaxRead >= 0) {
      if (itsMaxRead == 0) {
        return -1;
      }
      itsMaxRead--;
    }
    int c = -1;
    if (itsInput != null) {
      c = itsInput.readByte();
    }
    if (c >= 0) {
      if (itsFileOffset >= 0) {
        itsFileOffset++;
      }
    }
    return c;
  }

  protected void startMaxRead(int max) {
    itsMaxRead = max;
  }

  protected void finishMaxRead(boolean readAll) {
    if (readAll) {
      while (itsMaxRead > 0 && readC() >= 0) {}
    }
    itsMaxRead = -1;
  }

  protected boolean preScan() {
    if (itsPreScan == null && itsInput != null) {
      itsPreScan = new ByteFISTbuffer();
      ref(itsPreScan);
      itsPreScanFileOffset = itsFileOffset;
      while (true) {
        int c = itsInput.readByte();
        if (c < 0) {
          break;
        }
        itsPreScan.addByte(c);
      }
      itsInput = itsPreScan.newByteReader();
      return true;
    } else {
      return false;
    }
  }

  protected int getScanEOF() {
    if (itsPreScan != null && itsPreScanFileOffset >= 0) {
      return itsPreScanFileOffset + itsPreScan.getLength();
    } else {
      return -1;
    }
  }

  protected int getScanEOF(String endmarker) {
    int eof = -1;
    if (itsPreScan != null && itsPreScanFileOffset >= 0) {
      ByteFISTreader r = itsPreScan.newReverseByteReader();
      if (r != null) {
        eof = itsPreScanFileOffset + itsPreScan.getLength();
        if (r instanceof FISTobj) {
          ref((FISTobj)r);
        }
        int idx_first = endmarker.length() - 1;
        int idx = idx_first;
        while (true) {
          int c = r.readByte();
          if (c < 0) {
            eof = -1;
            break;
          }
          eof--;
          if (c != endmarker.charAt(idx)) {
            idx = idx_first;
            continue;
          }
          idx--;
          if (idx < 0) {
            break;
          }
        }
        if (r instanceof FISTobj) {
          deref((FISTobj)r);
        }
      }
    }
    return eof;
  }

  protected boolean pushScanFile(int eof) {
    if (itsPreScan != null && itsPreScanFileOffset >= 0 && eof >= itsPreScanFileOffset) {
      pushFile(itsPreScan.newByteReader(eof - itsPreScanFileOffset));
      return true;
    } else {
      return false;
    }
  }

  protected StringBuffer readString() {
    StringBuffer ret = new StringBuffer();
    int nest = 0;
    int pc = -1;
    while (true) {
      int c = pc;
      if (c >= 0) {
        pc = -1;
      } else {
        c = readC();
      }
      if (c < 0) {
        break;
      }
      if (c == '\\') {
        c = -1;
        int c1 = readC();
        if (c1 < 0) {
          break;
        }
        switch (c1) {
          case 'n':
            c = '\n';
            break;
          case 'r':
            c = '\r';
            break;
          case 't':
            c = '\t';
            break;
          case 'b':
            c = '\b';
            break;
          case 'f':
            c = '\f';
            break;
          case '\\':
          case '(':
          case ')':
            c = c1;
            break;
          case '\r':
            c1 = readC();
            if (c1 != '\n') {
              pc = c1;
            }
            break;
          case '0':
          case '1':
          case '2':
          case '3':
          case '4':
          case '5':
          case '6':
          case '7':
            {
              c = c1 - '0';
              for (int k = 0; k < 2; k++) {
                int c2 = readC();
                if (c2 < '0' || c2 > '7') {
                  pc = c2;
                  break;
                }
                c = c * 8 + (c2 - '0');
              }
            }
            break;
        }
        if (c >= 0) {
          ret.append((char)c);
        }
      } else {
        if (c == ')') {
          nest--;
          if (nest < 0) {
            break;
          }
        } else if (c == '(') {
          nest++;
        }
        ret.append((char)c);
      }
    }
    return ret;
  }

  protected StringBuffer readAscii85String() {
    StringBuffer ret = new StringBuffer();
    ASCII85DecodeFISTpsFilter f = new ASCII85DecodeFISTpsFilter();
    f.setSource(itsInput);
    Object result = f.getFile();
    if (result instanceof ByteFISTreader) {
      ByteFISTreader r = (ByteFISTreader)result;
      while (true) {
        int c = r.readByte();
        if (c < 0) {
          break;
        }
        ret.append((char)c);
      }
    }
    System.out.println("ASCII85 "+ret);
    return ret;
  }

  private StringBuffer readHexString(int c1) {
    StringBuffer s = new StringBuffer();
    int nybble = -1;
    int c = c1;
    while (c >= 0 && c != '>') {
      int nybNum = FISTpsUtils.hexNybble(c);
      if (nybNum >= 0) {
        if (nybble < 0) {
          nybble = 16 * nybNum;
        } else {
          s.append((char)(nybble + nybNum));
          nybble = -1;
        }
      }
      c = readC();
    }
    if (nybble >= 0) {
      s.append((char)nybble);
    }
    return s;
  }

  protected int readName(StringBuffer token) {
    while (true) {
      int c = readC();
      if (c < 0) {
        return -1;
      }
      switch (c) {
        case '\0':
        case '\t':
        case '\n':
        case '\f':
        case '\r':
        case ' ':
        case '%':
        case '(':
        case ')':
        case '/':
        case '<':
        case '>':
        case '[':
        case ']':
        case '{':
        case '}':
          return c;
        default:
          break;
      }
      token.append((char)c);
    }
  }

  protected void processWatch(int fileOffset) {
  }

  protected void processComment(String comment, int pc) {
  }

  protected Object resolve(Object obj) {
    return obj;
  }

  protected FISTpsImaging newModel() {
    return new FISTpsImaging();
  }

  protected FISTpsImaging newModel(FISTpsImaging parent) {
    return new FISTpsImaging(parent);
  }

  protected void populateDicts(
      Hashtable systemdict,
      Hashtable globaldict,
      Hashtable userdict,
      Hashtable errordict) {

    systemdict.put("null", itsNull);
    systemdict.put("version", new StringBuffer().append(0));
    systemdict.put("languagelevel", new Integer(3));
    systemdict.put("product", new StringBuffer().append("Sample PS Interpreter"));
    systemdict.put("true", new Boolean(true));
    systemdict.put("false", new Boolean(false));
    systemdict.put("systemdict", systemdict);
    systemdict.put("statusdict", new Hashtable());
    systemdict.put("globaldict", globaldict);
    systemdict.put("userdict", userdict);
    systemdict.put("errordict", errordict);
    systemdict.put("FontDirectory", new Hashtable());

    systemdict.put("internaldict", new internaldict_op());
    systemdict.put("readonly", new BaseFISTpsReaderNoopOp());
    systemdict.put("executeonly", new BaseFISTpsReaderNoopOp());
    systemdict.put("noaccess", new BaseFISTpsReaderNoopOp());
    systemdict.put("mark", new BaseFISTpsReaderMarkOp());
    systemdict.put("[", new BaseFISTpsReaderMarkOp());
    systemdict.put("<<", new BaseFISTpsReaderMarkOp());
    systemdict.put("cleartomark", new BaseFISTpsReaderCleartomarkOp());
    systemdict.put("counttomark", new BaseFISTpsReaderCounttomarkOp());
    systemdict.put("]", new BaseFISTpsReaderEndArrayOp());
    systemdict.put(">>", new BaseFISTpsReaderEndDictOp());
    systemdict.put("pop", new pop_op());
    systemdict.put("dup", new dup_op());
    systemdict.put("exch", new exch_op());
    systemdict.put("copy", new copy_op());
    systemdict.put("index", new index_op());
    systemdict.put("roll", new roll_op());
    systemdict.put("clear", new clear_op());
    systemdict.put("count", new count_op());
    systemdict.put("length", new length_op());
    systemdict.put("get", new get_op());
    systemdict.put("put", new put_op());
    systemdict.put("getinterval", new getinterval_op());
    systemdict.put("putinterval", new putinterval_op());
    systemdict.put("astore", new astore_op());
    systemdict.put("aload", new aload_op());
    systemdict.put("undef", new undef_op());
    systemdict.put("known", new known_op());
    systemdict.put("eq", new eq_op());
    systemdict.put("ne", new ne_op());
    systemdict.put("ge", new ge_op());
    systemdict.put("gt", new gt_op());
    systemdict.put("le", new le_op());
    systemdict.put("lt", new lt_op());
    systemdict.put("and", new and_op());
    systemdict.put("not", new not_op());
    systemdict.put("or", new or_op());
    systemdict.put("xor", new xor_op());
    systemdict.put("exec", new exec_op());
    systemdict.put("stopped", new stopped_op());
    systemdict.put("type", new type_op());
    systemdict.put("cvx", new cvx_op());
    systemdict.put("xcheck", new xcheck_op());
    systemdict.put("cvi", new cvi_op());
    systemdict.put("cvn", new cvn_op());
    systemdict.put("cvr", new cvr_op());
    systemdict.put("cvs", new cvs_op());
    systemdict.put("abs", new abs_op());
    systemdict.put("neg", new neg_op());
    systemdict.put("ceiling", new ceiling_op());
    systemdict.put("floor", new floor_op());
    systemdict.put("round", new round_op());
    systemdict.put("add", new add_op());
    systemdict.put("sub", new sub_op());
    systemdict.put("mul", new mul_op());
    systemdict.put("div", new div_op());
    systemdict.put("idiv", new idiv_op());
    systemdict.put("atan", new atan_op());
    systemdict.put("dict", new dict_op());
    systemdict.put("maxlength", new maxlength_op());
    systemdict.put("begin", new begin_op());
    systemdict.put("end", new end_op());
    systemdict.put("def", new def_op());
    systemdict.put("load", new load_op());
    systemdict.put("currentdict", new currentdict_op());
    systemdict.put("where", new where_op());
    systemdict.put("dictstack", new dictstack_op());
    systemdict.put("countdictstack", new countdictstack_op());
    systemdict.put("cleardictstack", new cleardictstack_op());
    systemdict.put("array", new array_op());
    systemdict.put("forall", new forall_op());
    systemdict.put("string", new string_op());
    systemdict.put("readstring", new readstring_op());
    systemdict.put("anchorsearch", new anchorsearch_op());
    systemdict.put("filter", new filter_op());
    systemdict.put("currentfile", new currentfile_op());
    systemdict.put("eexec", new eexec_op());
    systemdict.put("closefile", new closefile_op());
    systemdict.put("flush", new flush_op());
    systemdict.put("readhexstring", new readhexstring_op());
    systemdict.put("print", new print_op());
    systemdict.put("=", new equal_op());
    systemdict.put("if", new if_op());
    systemdict.put("ifelse", new ifelse_op());
    systemdict.put("for", new for_op());
    systemdict.put("repeat", new repeat_op());
    systemdict.put("loop", new loop_op());
    systemdict.put("exit", new exit_op());
    systemdict.put("quit", new quit_op());
    systemdict.put("bind", new BaseFISTpsReaderBindOp());
    systemdict.put("definefont", new BaseFISTpsReaderDefinefontOp());
    systemdict.put("findfont", new BaseFISTpsReaderFindfontOp());
    systemdict.put("scalefont", new BaseFISTpsReaderScalefontOp());
    systemdict.put("makefont", new BaseFISTpsReaderMakefontOp());
    systemdict.put("setfont", new BaseFISTpsReaderSetfontOp());
    systemdict.put("defineresource", new BaseFISTpsReaderDefineresourceOp());
    systemdict.put("findresource", new BaseFISTpsReaderFindresourceOp());
    systemdict.put("resourcestatus", new BaseFISTpsReaderResourcestatusOp());
    systemdict.put("save", new save_op());
    systemdict.put("restore", new restore_op());
    systemdict.put("setglobal", new setglobal_op());
    systemdict.put("currentglobal", new currentglobal_op());
    systemdict.put("setuserparams", new BaseFISTpsReaderSetuserparamsOp());
    systemdict.put("vmstatus", new BaseFISTpsReaderVmstatusOp());
    systemdict.put("matrix", new matrix_op());
    systemdict.put("currentmatrix", new currentmatrix_op());
    systemdict.put("transform", new transform_op());
    systemdict.put("dtransform", new dtransform_op());
    systemdict.put("itransform", new itransform_op());
    systemdict.put("idtransform", new idtransform_op());
    systemdict.put("gsave", new gsave_op());
    systemdict.put("grestore", new grestore_op());
    systemdict.put("newpath", new newpath_op());
    systemdict.put("currentpoint", new currentpoint_op());
    systemdict.put("moveto", new moveto_op());
    systemdict.put("lineto", new lineto_op());
    systemdict.put("curveto", new curveto_op());
  }

  protected void initResources() {
    Hashtable cat = new Hashtable();
    cat.put("Generic", new Hashtable());
    itsResources.put("Category", cat);
  }

  protected BaseFISTpsReaderArray popArray(boolean exec) {
    int n = 0;
    while (!(itsOperandStack.peek(n) instanceof BaseFISTpsReaderMark)) {
      n++;
    }
    BaseFISTpsReaderArray a = new BaseFISTpsReaderArray(n);
    for (int i = n - 1; i >= 0; i--) {
      a.set(i, itsOperandStack.pop());
    }
    //mark
    itsOperandStack.pop();
    a.setExec(exec);
    return a;
  }

  protected Object lookup(Hashtable d, Object key) {
    return d.get(key);
  }

  protected void addWatch(int fileOffset) {
    itsWatchFileOffset = fileOffset;
  }

  protected void readPs() {
    readPs(itsPendingC);
  }
  protected void readPs(int pc) {

    if (itsProgress != null) {
      itsProgress.start(-1);
    }

    int nest = 0;
    String token;
    while (true) {
      int c = pc;
      if (c >= 0) {
        pc = -1;
      } else {
        if (itsWatchFileOffset > 0 && itsFileOffset >= itsWatchFileOffset) {
          int offset = itsWatchFileOffset;
          itsWatchFileOffset = -1;
          processWatch(offset);
        }
        c = readC();
      }
      if (c < 0) {
        break;
      }
      token = null;
      switch (c) {
        case ' ':
        case '\t':
        case '\n':
        case '\f':
        case '\r':
        case '\u0000':
          continue;
        case '%':
          // Comments.
          StringBuffer comment = new StringBuffer();
          while (true) {
            comment.append((char)c);
            c = readC();
            if (c < 0 || c == '\n' || c == '\f' || c == '\r') {
              break;
            }
          }
          processComment(new String(comment), c);
          pc = c;
          continue;
        case '{':
          itsOperandStack.push(new BaseFISTpsReaderMark());
          nest++;
          continue;
        case '}':
          itsOperandStack.push(popArray(true));
          nest--;
          continue;
        case '[':
          token = "[";
          break;
        case ']':
          token = "]";
          break;
        case '<':
          c = readC();
          if (c == '<') {
            token = "<<";
          } else if (c == '~') {
            itsOperandStack.push(readAscii85String());
            continue;
          } else {
            itsOperandStack.push(readHexString(c));
            continue;
          }
          break;
        case '>':
          //>>.
          c = readC();
          if (c == '>') {
            token = ">>";
          } else {
            errorMsg("orphan '>'");
            pc = c;
            continue;
          }
          break;
        case '(':
          itsOperandStack.push(readString());
          continue;
        case '/':
          StringBuffer name = new StringBuffer();
          pc = readName(name);
          itsOperandStack.push(new String(name));
          continue;
        default:
          token = null;
          break;
      }
      if (token == null) {
        StringBuffer tbuf = new StringBuffer();
        tbuf.append((char)c);
        pc = readName(tbuf);
        token = new String(tbuf);
      }
      boolean allDigits = true;
      boolean couldBeReal = true;
      int radix = 0;
      for (int i = 0; i < token.length(); i++) {
        char tc = token.charAt(i);
        if (tc >= '0' && tc <= '9') {
          continue;
        } else if (tc == '-' || tc == '+') {
          radix = -1;
        } else if (tc == '.' || tc == 'e' || tc == 'E') {
          allDigits = false;
          radix = -1;
        } else if (tc == '#') {
          allDigits = false;
          couldBeReal = false;
          if (radix == 0 && i > 0) {
            radix = i;
          } else {
            radix = -1;
          }
        } else {
          allDigits = false;
          couldBeReal = false;
          break;
        }
      }
      if (allDigits) {
        try {
          itsOperandStack.push(Integer.parseInt(token));
          continue;
        } catch (NumberFormatException e) {
        }
      }
      if (couldBeReal) {
        try {
          itsOperandStack.push(new Double(token));
          continue;
        } catch (NumberFormatException e) {
        }
      }
      if (radix > 0) {
        try {
          int r = Integer.parseInt(token.substring(0, radix));
          itsOperandStack.push(Integer.parseInt(token.substring(radix + 1), r));
          continue;
        } catch (NumberFormatException e) {
        }
      }

      while (token != null) {
        BaseFISTpsReaderNameOp op = new BaseFISTpsReaderNameOp(token);
        if (nest <= 0) {
          itsPendingC = pc;
          op.perform(this);
          pc = itsPendingC;
          itsPendingC = -1;
          if (itsProgress != null) {
            itsProgressCount++;
            if (itsProgressCount >= 1000) {
              itsProgress.increment();
              itsProgressCount = 0;
            }
          }
          if (itsExitReadPs) {
            itsExitReadPs = false;
            return;
          }
          token = itsPendingToken;
          itsPendingToken = null;
        } else {
          itsOperandStack.push(op);
          token = null;
        }
      }
    }
  }

  protected void exitReadPs() {
    itsExitReadPs = true;
  }

  private int deBias(int subrno, FISTpsArray a) {
    int sz = (a == null) ? 0 : a.length();
    if (sz < 1240) {
      return subrno + 107;
    } else if (sz < 33900) {
      return subrno + 1131;
    } else {
      return subrno + 32768;
    }
  }

  protected void readCharstring(
      int lev,
      FISTstack tstack,
      FISTpsCharstringDest dest,
      FISTpsArray gsubrs,
      FISTpsArray subrs,
      FISTpsArray otherSubrs,
      double[] nominalWidthX,
      int fileOffset,
      Hashtable privateDict) {

    boolean widthSet = false;
    // Tracks the width taken from the first moveto, separately from widthSet.
    boolean movetoWidthSet = false;
    int ps_hintcount = 0;

    while (true) {
      int ob = readC();
      if (ob < 0) {
        break;
      }
      boolean clear = false;
      boolean isMoveto = false;
      if (ob >= 32) {
        if (ob < 247) {
          tstack.push(ob - 139);
        } else if (ob < 251) {
          int b1 = readC();
          if (b1 < 0) {
            break;
          }
          tstack.push((ob - 247 << 8) + b1 + 108);
        } else if (ob < 255) {
          int b1 = readC();
          if (b1 < 0) {
            break;
          }
          tstack.push(-(ob - 251 << 8) - b1 - 108);
        } else {
          int b1 = readC();
          if (b1 < 0) {
            break;
          }
          int b2 = readC();
          if (b2 < 0) {
            break;
          }
          int b3 = readC();
          if (b3 < 0) {
            break;
          }
          int b4 = readC();
          if (b4 < 0) {
            break;
          }
          int val = (b1 << 8) + b2;
          val = (val << 8) + b3;
          val = (val << 8) + b4;
          if (lev == 1) {
            tstack.push(val);
          } else {
            if ((val & 0x0000ffff) == 0) {
              val = val >> 16;
              tstack.push(val);
            } else {
              double dval = val;
              dval = dval / 65536;
              tstack.push(dval);
            }
          }
        }
      } else {
        switch (ob) {

          /* Hints. */

          case 1:
            if (lev == 1) {
              tstack.setDepth(2);
            }
            while (tstack.getDepth() >= 4) {
              double dy = tstack.popDouble();
              double y = tstack.popDouble();
            }
            {
              double width = tstack.popDouble();
              double y = tstack.popDouble();
              dest.hstem(y, width);
            }
            break;

          case 3:
            if (lev == 1) {
              tstack.setDepth(2);
            }
            while (tstack.getDepth() >= 4) {
              double dx = tstack.popDouble();
              double x = tstack.popDouble();
            }
            {
              double width = tstack.popDouble();
              double x = tstack.popDouble();
              dest.vstem(x, width);
            }
            break;

          case 18:
            while (tstack.getDepth() >= 4) {
              double dy = tstack.popDouble();
              double y = tstack.popDouble();
              ps_hintcount++;
            }
            {
              double width = tstack.popDouble();
              double y = tstack.popDouble();
              ps_hintcount++;
              dest.hstem(y, width);
            }
            break;

          case 23:
            while (tstack.getDepth() >= 4) {
              double dx = tstack.popDouble();
              double x = tstack.popDouble();
              ps_hintcount++;
            }
            {
              double width = tstack.popDouble();
              double x = tstack.popDouble();
              ps_hintcount++;
              dest.vstem(x, width);
            }
            break;

          case 19:
          case 20:
            if (tstack.getDepth() >= 2) {
              while (tstack.getDepth() >= 4) {
                double dy = tstack.popDouble();
                double y = tstack.popDouble();
                ps_hintcount++;
              }
              {
                double width = tstack.popDouble();
                double y = tstack.popDouble();
                ps_hintcount++;
                dest.vstem(y, width);
              }
            }
            {
              int b1 = readC();
            }
            for (int i = 8; i < ps_hintcount; i += 8) {
              int b2 = readC();
            }
            break;

          case 10:
            {
              int subrno = tstack.popInt();
              if (lev != 1) {
                subrno = deBias(subrno, subrs);
              }
              ByteFISTreader r = null;
              if (subrs != null && subrno >= 0 && subrno < subrs.length()
                  && itsSubrDepth < MAX_SUBR_DEPTH) {
                Object subr = subrs.get(subrno);
                if (subr instanceof StringBuffer) {
                  r = new StdByteFISTreader((StringBuffer)subr);
                }
              }
              if (r != null) {
                if (fileOffset >= 0) {
                  r = new BaseFISTpsReaderCharstringFile(r, fileOffset);
                }
                pushFile(r);
                itsSubrDepth++;
                try {
                  readCharstring(lev, tstack, dest, gsubrs, subrs, otherSubrs, nominalWidthX, fileOffset, privateDict);
                } finally {
                  itsSubrDepth--;
                }
                popFile();
              } else {
                System.out.println("UNIMPL CALLSUBR "+subrno);
              }
            }
            break;

          case 29:
            {
              int subrno = tstack.popInt();
              if (lev != 1) {
                subrno = deBias(subrno, gsubrs);
              }
              ByteFISTreader r = null;
              if (gsubrs != null && subrno >= 0 && subrno < gsubrs.length()
                  && itsSubrDepth < MAX_SUBR_DEPTH) {
                Object subr = gsubrs.get(subrno);
                if (subr instanceof StringBuffer) {
                  r = new StdByteFISTreader((StringBuffer)subr);
                }
              }
              if (r != null) {
                if (fileOffset >= 0) {
                  r = new BaseFISTpsReaderCharstringFile(r, fileOffset);
                }
                pushFile(r);
                itsSubrDepth++;
                try {
                  readCharstring(lev, tstack, dest, gsubrs, subrs, otherSubrs, nominalWidthX, fileOffset, privateDict);
                } finally {
                  itsSubrDepth--;
                }
                popFile();
              } else {
                System.out.println("UNIMPL CALLGSUBR "+subrno);
              }
            }
            break;

          case 11:  /* return */
            return;

          case 8:  /* rrcurveto */
            if (lev == 1) {
              tstack.setDepth(6);
            }
            for (int i = 0; i + 5 < tstack.getDepth(); i += 6) {
              dest.rrcurveto(
                  tstack.bPeekDouble(i),
                  tstack.bPeekDouble(i + 1),
                  tstack.bPeekDouble(i + 2),
                  tstack.bPeekDouble(i + 3),
                  tstack.bPeekDouble(i + 4),
                  tstack.bPeekDouble(i + 5));
            }
            clear = true; break;

          case 24:  /* rcurveline */
            {
              double tc2y = tstack.popDouble();
              double tc2x = tstack.popDouble();

              for (int i = 0; i + 5 < tstack.getDepth(); i += 6) {
                dest.rrcurveto(
                    tstack.bPeekDouble(i),
                    tstack.bPeekDouble(i + 1),
                    tstack.bPeekDouble(i + 2),
                    tstack.bPeekDouble(i + 3),
                    tstack.bPeekDouble(i + 4),
                    tstack.bPeekDouble(i + 5));
              }

              dest.rlineto(tc2x, tc2y);
            }
            clear = true; break;

          case 25:  /* rlinecurve */
            {
              double ty2 = tstack.popDouble();
              double tx2 = tstack.popDouble();
              double ty1 = tstack.popDouble();
              double tx1 = tstack.popDouble();
              double ty0 = tstack.popDouble();
              double tx0 = tstack.popDouble();

              for (int i = 0; i + 1 < tstack.getDepth(); i += 2) {
                dest.rlineto(
                    tstack.bPeekDouble(i),
                    tstack.bPeekDouble(i+1));
              }

              dest.rrcurveto(tx0, ty0, tx1, ty1, tx2, ty2);
            }
            clear = true; break;

          case 22:  /* hmoveto */
            if (lev == 1) {
              tstack.setDepth(1);
            }
            {
              double dx = tstack.popDouble();
              dest.hmoveto(dx);
            }
            isMoveto = true;
            clear = true; break;

          case 21:  /* rmoveto */
            if (lev == 1) {
              tstack.setDepth(2);
            }
            {
              double dy = tstack.popDouble();
              double dx = tstack.popDouble();
              dest.rmoveto(dx, dy);
            }
            isMoveto = true;
            clear = true; break;

          case 4:  /* vmoveto */
            if (lev == 1) {
              tstack.setDepth(1);
            }
            {
              double dy = tstack.popDouble();
              dest.vmoveto(dy);
            }
            isMoveto = true;
            clear = true; break;

          case 28:  /* Two-byte integer. */
            {
              int b1 = readC();
              if (b1 < 0) {
                break;
              }
              int b2 = readC();
              if (b2 < 0) {
                break;
              }
              int val = (b1 << 8) + b2;
              if (val >= 32768) {
                val -= 65536;
              }
              tstack.push(val);
            }
            break;

          case 27:  /* hhcurveto */
            {
              int i = 0;
              double dy1 = 0;
              if (tstack.getDepth() % 4 == 1) {
                dy1 = tstack.bPeekDouble(i++);
              }
              while (i + 3 < tstack.getDepth()) {
                double dx1 = tstack.bPeekDouble(i);
                double dx2 = tstack.bPeekDouble(i+1);
                double dy2 = tstack.bPeekDouble(i+2);
                double dx3 = tstack.bPeekDouble(i+3);
                if (dy1 != 0) {
                  dest.rhcurveto(dx1, dy1, dx2, dy2, dx3);
                  dy1 = 0;
                } else {
                  dest.hhcurveto(dx1, dx2, dy2, dx3);
                }
                i += 4;
              }
            }
            clear = true; break;

          case 26:  /* vvcurveto */
            {
              int i = 0;
              double dx1 = 0;
              if (tstack.getDepth() % 4 == 1) {
                dx1 = tstack.bPeekDouble(i++);
              }
              while (i + 3 < tstack.getDepth()) {
                if (i + 3 < tstack.getDepth()) {
                  double dy1 = tstack.bPeekDouble(i);
                  double dx2 = tstack.bPeekDouble(i+1);
                  double dy2 = tstack.bPeekDouble(i+2);
                  double dy3 = tstack.bPeekDouble(i+3);
                  if (dx1 != 0) {
                    dest.rvcurveto(dx1, dy1, dx2, dy2, dy3);
                    dx1 = 0;
                  } else {
                    dest.vvcurveto(dy1, dx2, dy2, dy3);
                  }
                  i += 4;
                }
              }
            }
            clear = true; break;

          case 31:  /* hvcurveto */
          case 30:  /* vhcurveto */
            if (lev == 1) {
              tstack.setDepth(4);
            }
            {
              double dz = 0;
              if (tstack.getDepth() % 4 == 1) {
                dz = tstack.popDouble();
              }

              boolean hv = (ob == 31);
              for (int i = 0; i + 3 < tstack.getDepth(); i += 4) {
                boolean last = (i + 4) == tstack.getDepth();
                double dd1 = tstack.bPeekDouble(i);
                double dd2 = tstack.bPeekDouble(i + 1);
                double dd3 = tstack.bPeekDouble(i + 2);
                double dd4 = tstack.bPeekDouble(i + 3);
                if (hv) {
                  if (last && dz != 0) {
                    dest.rrcurveto(dd1, 0, dd2, dd3, dz, dd4);
                  }  else {
                    dest.hvcurveto(dd1, dd2, dd3, dd4);
                  }
                } else {
                  if (last && dz != 0) {
                    dest.rrcurveto(0, dd1, dd2, dd3, dd4, dz);
                  } else {
                    dest.vhcurveto(dd1, dd2, dd3, dd4);
                  }
                }
                hv = !hv;
              }
            }
            clear = true; break;


          case 6:  /* hlineto */
            if (lev == 1) {
              tstack.setDepth(1);
            }
            for (int i = 0; i < tstack.getDepth(); i++) {
              double dd = tstack.bPeekDouble(i);
              if ((i & 1) == 0) {
                dest.hlineto(dd);
              } else {
                dest.vlineto(dd);
              }
            }
            clear = true; break;

          case 7:  /* vlineto */
            if (lev == 1) {
              tstack.setDepth(1);
            }
            for (int i = 0; i < tstack.getDepth(); i++) {
              double dd = tstack.bPeekDouble(i);
              if ((i & 1) == 0) {
                dest.vlineto(dd);
              } else {
                dest.hlineto(dd);
              }
            }
            clear = true; break;

          case 5:  /* rlineto */
            if (lev == 1) {
              tstack.setDepth(2);
            }
            for (int i = 0; i + 1 < tstack.getDepth(); i += 2) {
              dest.rlineto(
                  tstack.bPeekDouble(i),
                  tstack.bPeekDouble(i+1));
            }
            clear = true; break;

          case 13:  /* hsbw */
            if (lev == 1) {
              tstack.setDepth(2);
            }
            {
              double wx = tstack.popDouble();
              double sbx = tstack.popDouble();
              dest.hsbw(sbx, wx);
              widthSet = true;
            }
            clear = true; break;

          case 9:  /* closepath */
            dest.closepath();
            clear = true; break;


          case 12:
            {
              int escape = readC();
              switch (escape) {
                case 0:  /* dotsection */
                  dest.dotsection();
                  clear = true; break;

                case 1:  /* vstem3 */
                  if (lev == 1) {
                    tstack.setDepth(6);
                  }
                  {
                    double width2 = tstack.popDouble();
                    double x2 = tstack.popDouble();
                    double width1 = tstack.popDouble();
                    double x1 = tstack.popDouble();
                    double width0 = tstack.popDouble();
                    double x0 = tstack.popDouble();
                    dest.vstem3(x0, width0, x1, width1, x2, width2);
                  }
                  clear = true; break;

                case 2:  /* hstem3 */
                  if (lev == 1) {
                    tstack.setDepth(6);
                  }
                  {
                    double height2 = tstack.popDouble();
                    double y2 = tstack.popDouble();
                    double height1 = tstack.popDouble();
                    double y1 = tstack.popDouble();
                    double height0 = tstack.popDouble();
                    double y0 = tstack.popDouble();
                    dest.hstem3(y0, height0, y1, height1, y2, height2);
                  }
                  clear = true; break;

                case 6:  /* seac */
                  if (lev == 1) {
                    tstack.setDepth(5);
                  }
                  {
                    int achar = tstack.popInt();
                    int bchar = tstack.popInt();
                    double ady = tstack.popDouble();
                    double adx = tstack.popDouble();
                    double asb = tstack.popDouble();

                    dest.seac(asb, adx, ady, bchar, achar);
                  }
                  clear = true; break;

                case 7:  /* sbw */
                  if (lev == 1) {
                    tstack.setDepth(4);
                  }
                  {
                    double wy = tstack.popDouble();
                    double wx = tstack.popDouble();
                    double sby = tstack.popDouble();
                    double sbx = tstack.popDouble();
                    dest.sbw(sbx, sby, wx, wy);
                  }
                  widthSet = true;
                  clear = true; break;

                case 33:  /* setcurrentpoint */
                  if (lev == 1) {
                    tstack.setDepth(2);
                  }
                  {
                    double y = tstack.popDouble();
                    double x = tstack.popDouble();
                    dest.setcurrentpoint(x, y);
                  }
                  clear = true; break;


                // Flex.
                case 35: {
                    double fd = tstack.popDouble();
                    double d12 = tstack.popDouble();
                    double d11 = tstack.popDouble();
                    double d10 = tstack.popDouble();
                    double d9 = tstack.popDouble();
                    double d8 = tstack.popDouble();
                    double d7 = tstack.popDouble();
                    double d6 = tstack.popDouble();
                    double d5 = tstack.popDouble();
                    double d4 = tstack.popDouble();
                    double d3 = tstack.popDouble();
                    double d2 = tstack.popDouble();
                    double d1 = tstack.popDouble();
                    dest.flex(fd, d1, d2, d3, d4, d5, d6, d7, d8, d9, d10, d11, d12);
                    clear = true;
                  }
                  break;

                case 34: {
                    double d6 = tstack.popDouble();
                    double d5 = tstack.popDouble();
                    double d4 = tstack.popDouble();
                    double d3 = tstack.popDouble();
                    double d2 = tstack.popDouble();
                    double d1 = tstack.popDouble();
                    double y = tstack.popDouble();
                    dest.hflex(y, d1, d2, d3, d4, d5, d6);
                    clear = true;
                  }
                  break;

                case 36: {
                    double d7 = tstack.popDouble();
                    double d6 = tstack.popDouble();
                    double d5 = tstack.popDouble();
                    double d4 = tstack.popDouble();
                    double d3 = tstack.popDouble();
                    double d2 = tstack.popDouble();
                    double d1 = tstack.popDouble();
                    double dy = tstack.popDouble();
                    double dx = tstack.popDouble();
                    dest.hflex1(dx, dy, d1, d2, d3, d4, d5, d6, d7);
                    clear = true;
                  }
                  break;

                case 37: {
                    double dd = tstack.popDouble();
                    double d8 = tstack.popDouble();
                    double d7 = tstack.popDouble();
                    double d6 = tstack.popDouble();
                    double d5 = tstack.popDouble();
                    double d4 = tstack.popDouble();
                    double d3 = tstack.popDouble();
                    double d2 = tstack.popDouble();
                    double d1 = tstack.popDouble();
                    double dy = tstack.popDouble();
                    double dx = tstack.popDouble();
                    dest.flex1(dx, dy, d1, d2, d3, d4, d5, d6, d7, d8, dd);
                    clear = true;
                  }
                  break;

                // Othersubrs.
                case 16: {
                    int othersubrn = tstack.popInt();
                    int n = tstack.popInt();
                    while (n-- > 0) {
                      Object x = tstack.pop();
                      itsOperandStack.push(x);
                    }
                    itsModel.setCurrentPoint(dest.getCpX(), dest.getCpY());
                    pushDictStack((Hashtable)lookup("systemdict"));
                    pushDictStack(privateDict);
                    if (otherSubrs != null) {
                      Object o = otherSubrs.get(othersubrn);
                      if (o instanceof FISTpsOp) {
                        FISTpsOp op = (FISTpsOp)o;
                        op.perform(this);
                      } else if (o instanceof FISTpsArray) {
                        FISTpsArray q = (FISTpsArray)o;
                        if (q.getExec()) {
                          exec(q);
                        }
                      }
                    }
                    popDictStack();
                    popDictStack();
                  }
                  break;

                case 17:
                  tstack.push(itsOperandStack.pop());
                  break;

                case 12:  /* div */
                  {
                    double q = tstack.popDouble();
                    double n = tstack.popDouble();
                    double r = n / q;
                    if ((int)r == r) {
                      tstack.push((int)r);
                    } else {
                      tstack.push(r);
                    }
                  }
                  break;

                default:
                  errorMsg("UNKNOWN CS ESCAPE COMMAND: "+escape);
                  break;
              }
            }
            break;

          case 14:  /* endchar */
            if (lev == 2 && !widthSet && (tstack.getDepth() == 1 || tstack.getDepth() == 5)) {
              double dx = tstack.bPeekDouble(0);
              if (nominalWidthX != null) {
                dx += nominalWidthX[2];
              }
              dest.setWidth(dx);
              widthSet = true;
            }
            if (tstack.getDepth() == 5 || tstack.getDepth() == 4) {
              int achar = tstack.popInt();
              int bchar = tstack.popInt();
              double ady = tstack.popDouble();
              double adx = tstack.popDouble();
              double asb = (lev == 1 && tstack.getDepth() > 0) ? tstack.popDouble() : 0;
              dest.seac(asb, adx, ady, bchar, achar);
            }
            if (!widthSet && nominalWidthX != null && nominalWidthX[0] > 0) {
              dest.setWidth(nominalWidthX[0]);
              widthSet = true;
            }
            dest.endchar();
            clear = true; break;

          default:
            System.out.println("UNKNOWN CS COMMAND: "+ob);
            break;
        }
      }
      if (isMoveto && lev == 2) {
        if (tstack.getDepth() == 1) {
          if (!movetoWidthSet) {
            double dx = tstack.popDouble();
            if (nominalWidthX != null) {
              dx += nominalWidthX[2];
            }
            dest.setWidth(dx);
            widthSet = true;
            movetoWidthSet = true;
          }
        }
      }
      if (clear) {
        tstack.clear();
      }
    }
  }

  protected void out(String message, PrintStream p, int depth) {
    for (int i = 0; i < depth; i++) {
      p.print("  ");
    }
    p.println(message);
  }

  protected void dump(Object o, PrintStream p, int depth, Vector done) {
    if (o == null) {
      out("NULL", p, depth);
    } else if (done.contains(o)) {
      out("DUMPED " + o.getClass(), p, depth);
    } else if (o instanceof FISTpsArray) {
      done.addElement(o);
      dumpArray((FISTpsArray)o, p, depth, done);
    } else if (o instanceof Hashtable) {
      done.addElement(o);
      Hashtable h = (Hashtable)o;
      dumpHash(h, p, depth, done);
    } else if (o instanceof String) {
      out("TOKEN " + ((String)o), p, depth);
    } else {
      out("" + o, p, depth);
    }
  }

  protected void dumpArray(FISTpsArray a, PrintStream p, int depth, Vector done) {
    boolean exec = a.getExec();
    out(exec ? "{" : "[", p, depth);
    for (int i = 0; i < a.length(); i++) {
      dump(a.get(i), p, depth + 1, done);
    }
    out(exec ? "}" : "]", p, depth);
  }

  protected void dumpHash(Hashtable h, PrintStream p, int depth, Vector done) {
    out(" (SIZE: " + h.size() + " entries)", p, depth);
    Enumeration e = h.keys();
    while (e.hasMoreElements()) {
      Object k = e.nextElement();
      Object v = h.get(k);
      out("" + k + "=", p, depth + 1);
      dump(v, p, depth + 2, done);
    }
  }

  public void dumpStacks(PrintStream p) {
    Vector done = new Vector();

    out("OP STACK:", p, 0);
    for (int di = 0; di < itsOperandStack.getDepth(); di++) {
      Object o = itsOperandStack.peek(di);
      dump(o, p, 1, done);
    }

  }

  public void dumpDicts(PrintStream p) {
    Vector done = new Vector();

    for (int i = 0; i < itsDictionaryStack.size(); i++) {
      out("DICT:", p, 0);
      for (int di = 0; di < itsDictionaryStack.size(); di++) {
        if (di != i) {
          done.addElement(itsDictionaryStack.elementAt(di));
        }
      }
      dump(itsDictionaryStack.elementAt(i), p, 1, done);
      done.removeAllElements();
    }
  }

  public boolean[] resolveBoolArray(Object unres) {
    boolean[] barr = null;
    Object obj = resolve(unres);
    if (obj instanceof Boolean) {
      barr = new boolean[1];
      barr[0] = (Boolean)obj;
    } else if (obj instanceof FISTpsArray) {
      FISTpsArray a = (FISTpsArray)obj;
      barr = new boolean[a.length()];
      for (int i = 0; i < barr.length; i++) {
        Object o = resolve(a.get(i));
        if (o instanceof Boolean) {
          barr[i] = (Boolean)o;
        } else {
          barr = null;
          break;
        }
      }
    } else if (obj instanceof boolean[]) {
      barr = (boolean[])obj;
    }
    return barr;
  }

  public int[] resolveIntArray(Object unres) {
    int[] arr = null;
    Object obj = resolve(unres);
    if (obj instanceof Integer) {
      arr = new int[1];
      arr[0] = (Integer)obj;
    } else if (obj instanceof FISTpsArray) {
      FISTpsArray a = (FISTpsArray)obj;
      arr = new int[a.length()];
      for (int i = 0; i < arr.length; i++) {
        Object o = resolve(a.get(i));
        if (o instanceof Integer) {
          arr[i] = (Integer)o;
        } else {
          arr = null;
          break;
        }
      }
    } else if (obj instanceof int[]) {
      arr = (int[])obj;
    }
    return arr;
  }

  protected double[] resolveDoubleArray(Object unres) {
    double[] arr = null;
    Object obj = resolve(unres);
    if (obj instanceof Number) {
      arr = new double[1];
      arr[0] = ((Number)obj).doubleValue();
    } else if (obj instanceof FISTpsArray) {
      FISTpsArray a = (FISTpsArray)obj;
      arr = new double[a.length()];
      for (int i = 0; i < arr.length; i++) {
        Object o = resolve(a.get(i));
        if (o instanceof Number) {
          arr[i] = ((Number)o).doubleValue();
        } else {
          arr = null;
          break;
        }
      }
    } else if (obj instanceof double[]) {
      arr = (double[])obj;
    } else if (obj instanceof int[]) {
      int[] ia = (int[])obj;
      arr = new double[ia.length];
      for (int i = 0; i < arr.length; i++) {
        arr[i] = ia[i];
      }
    }
    return arr;
  }

  public String[] resolveNameArray(Object unres) {
    String[] arr = null;
    Object obj = resolve(unres);
    if (obj instanceof String) {
      arr = new String[1];
      arr[0] = (String)obj;
    } else if (obj instanceof FISTpsArray) {
      FISTpsArray a = (FISTpsArray)obj;
      arr = new String[a.length()];
      for (int i = 0; i < arr.length; i++) {
        Object o = resolve(a.get(i));
        if (o instanceof String) {
          arr[i] = (String)o;
        } else {
          arr = null;
          break;
        }
      }
    }
    return arr;
  }

  /**
    Wraps an array of doubles in a new PostScript array.
  */
  protected FISTpsArray makeArray(double[] arr) {
    FISTpsArray a = new BaseFISTpsReaderArray(arr.length);
    for (int i = 0; i < arr.length; i++) {
      a.set(i, new Double(arr[i]));
    }
    return a;
  }

  protected void initModel() {
    itsModel = newModel();
  }

  protected void dumpModel() {
    itsModel = null;
    itsModelStack.removeAllElements();
  }

  /* BEGIN INTERFACE FISTpsReader */

  public void processDictCharstring(
          int lev,
          Hashtable charStringsDict,
          String glyphName,
          int fontFileOffset,
          FISTpsArray gsubrs,
          FISTpsArray subrs,
          FISTpsArray otherSubrs,
          double[] nominalWidthX,
          Hashtable privateDict,
          FISTpsCharstringDest dest) {

    if (charStringsDict == null) {
      return;
    }

    ByteFISTreader r = null;
    Object o = charStringsDict.get(glyphName);
    if (o instanceof StringBuffer) {
      r = new StdByteFISTreader((StringBuffer)o);
    }
    if (r != null) {
      if (fontFileOffset >= 0) {
        r = new BaseFISTpsReaderCharstringFile(r, fontFileOffset);
      }
      pushFile(r);
      initModel();
      itsOutput = new CharstringFISTpsGraphics(dest);
      readCharstring(lev, new FISTstack(), dest, gsubrs, subrs, otherSubrs, nominalWidthX, fontFileOffset, privateDict);
      dumpModel();
      itsOutput = null;
      popFile();
    }
  }

  public FISTpsArray newArray(int length) {
    return new BaseFISTpsReaderArray(length);
  }

  public FISTpsArray newArray(FISTpsArray sub, int offset, int length) {
    return new BaseFISTpsReaderArray(sub, offset, length);
  }

  public Object get(Hashtable dict, Object key) {
    if (dict != null) {
      Object value = dict.get(key);
      if (value != itsNull) {
        return value;
      }
    }
    return null;
  }

  public void put(Hashtable dict, Object key, Object value) {
    if (dict != null) {
      if (value == null) {
        value = itsNull;
      }
      dict.put(key, value);
    }
  }

  public Object getResolved(Hashtable dict, Object key) {
    return resolve(get(dict, key));
  }

  public boolean getBool(Hashtable dict, Object key) {
    Object value = resolve(get(dict, key));
    if (value instanceof Boolean) {
      return (Boolean)value;
    }
    return false;
  }

  public int getInt(Hashtable dict, Object key) {
    return getInt(dict, key, -1);
  }

  public int getInt(Hashtable dict, Object key, int def) {
    Object value = resolve(get(dict, key));
    if (value instanceof Integer) {
      return (Integer)value;
    }
    if (value instanceof Number) {
      int v = ((Number)value).intValue();
      if (((Number)value).doubleValue() == v) {
        return v;
      }
    }
    return def;
  }

  public double getDouble(Hashtable dict, Object key) {
    Object value = resolve(get(dict, key));
    if (value instanceof Number) {
      return ((Number)value).doubleValue();
    }
    return 0;
  }

  public StringBuffer getString(Hashtable dict, Object key) {
    Object value = resolve(get(dict, key));
    if (value instanceof StringBuffer) {
      return (StringBuffer)value;
    }
    return null;
  }

  public String getName(Hashtable dict, Object key) {
    Object value = resolve(get(dict, key));
    if (value instanceof String) {
      return (String)value;
    }
    return null;
  }

  public Hashtable getDict(Hashtable dict, Object key) {
    Object value = resolve(get(dict, key));
    if (value instanceof Hashtable) {
      return (Hashtable)value;
    }
    return null;
  }

  public FISTpsArray getArray(Hashtable dict, Object key) {
    Object value = resolve(get(dict, key));
    if (value instanceof FISTpsArray) {
      return (FISTpsArray)value;
    }
    return null;
  }

  public boolean[] getBoolArray(Hashtable dict, Object key) {
    return resolveBoolArray(get(dict, key));
  }

  public int[] getIntArray(Hashtable dict, Object key) {
    return resolveIntArray(get(dict, key));
  }

  public double[] getDoubleArray(Hashtable dict, Object key) {
    return resolveDoubleArray(get(dict, key));
  }

  public String[] getNameArray(Hashtable dict, Object key) {
    return resolveNameArray(get(dict, key));
  }

  public Object get(FISTpsArray a, int i) {
    if (a != null) {
      Object value = a.get(i);
      if (value != itsNull) {
        return value;
      }
    }
    return null;
  }

  public Object getResolved(FISTpsArray a, int i) {
    return resolve(get(a, i));
  }

  public int getInt(FISTpsArray a, int i) {
    Object value = resolve(get(a, i));
    if (value instanceof Integer) {
      return (Integer)value;
    }
    if (value instanceof Number) {
      int v = ((Number)value).intValue();
      if (((Number)value).doubleValue() == v) {
        return v;
      }
    }
    return -1;
  }

  public String getName(FISTpsArray a, int i) {
    Object value = resolve(get(a, i));
    if (value instanceof String) {
      return (String)value;
    }
    return null;
  }

  public Hashtable getDict(FISTpsArray a, int i) {
    Object value = resolve(get(a, i));
    if (value instanceof Hashtable) {
      return (Hashtable)value;
    }
    return null;
  }

  public int getDepth() {
    return itsOperandStack.getDepth();
  }

  public boolean popBool() {
    return itsOperandStack.popBool();
  }

  public int popInt() {
    return itsOperandStack.popInt();
  }

  public double popDouble() {
    return itsOperandStack.popDouble();
  }

  public StringBuffer popString() {
    Object o = itsOperandStack.pop();
    if (o instanceof StringBuffer) {
      return (StringBuffer)o;
    }
    return null;
  }

  public String popName() {
    Object o = itsOperandStack.pop();
    if (o instanceof String) {
      return (String)o;
    }
    return null;
  }

  public Hashtable popDict() {
    Object o = itsOperandStack.pop();
    if (o instanceof Hashtable) {
      return (Hashtable)o;
    }
    return null;
  }

  public FISTpsArray popArray() {
    Object o = itsOperandStack.pop();
    if (o instanceof FISTpsArray) {
      return (FISTpsArray)o;
    }
    return null;
  }

  public int[] popIntArray() {
    return resolveIntArray(pop());
  }

  public double[] popDoubleArray() {
    return resolveDoubleArray(pop());
  }

  public String[] popNameArray() {
    return resolveNameArray(pop());
  }

  public Object pop() {
    return itsOperandStack.pop();
  }

  public void push(boolean x) {
    itsOperandStack.push(x);
  }

  public void push(int x) {
    itsOperandStack.push(x);
  }

  public void push(double x) {
    itsOperandStack.push(x);
  }

  public void push(double[] x) {
    itsOperandStack.push(makeArray(x));
  }

  public void push(Object x) {
    itsOperandStack.push(x);
  }

  public boolean peekBool(int depth) {
    return itsOperandStack.peekBool(depth);
  }

  public int peekInt(int depth) {
    return itsOperandStack.peekInt(depth);
  }

  public double peekDouble(int depth) {
    return itsOperandStack.peekDouble(depth);
  }

  public Object peek(int depth) {
    return itsOperandStack.peek(depth);
  }

  public int getDictStackDepth() {
    return itsDictionaryStack.size();
  }

  public Hashtable popDictStack() {
    if (itsDictionaryStack.size() <= 3) {
      return null;
    }
    return (Hashtable)itsDictionaryStack.pop();
  }

  public void pushDictStack(Hashtable d) {
    itsDictionaryStack.push(d);
  }

  public Hashtable peekDictStack(int depth) {
    int sz = itsDictionaryStack.size();
    return (Hashtable)itsDictionaryStack.elementAt(
                                           sz - 1 - depth);
  }

  public Hashtable getCurrentDict() {
    return (Hashtable)itsDictionaryStack.peek();
  }

  public Hashtable lookupDict(Object key) {
    for (int i = itsDictionaryStack.size() - 1; i >= 0; i--) {
      Hashtable d = (Hashtable)itsDictionaryStack.elementAt(i);
      if (d != null) {
        Object o = lookup(d, key);
        if (o != null) {
          return d;
        }
      }
    }
    return null;
  }

  public Object lookup(Object key) {
    for (int i = itsDictionaryStack.size() - 1; i >= 0; i--) {
      Hashtable d = (Hashtable)itsDictionaryStack.elementAt(i);
      if (d != null) {
        Object o = lookup(d, key);
        if (o != null) {
          return o;
        }
      }
    }
    return null;
  }

  /**
    Pops a file stream (ByteFISTreader) from the execution stack.
  */
  public ByteFISTreader popFile() {
    ByteFISTreader returnedInput = itsInput;
    if (itsExecutionStack.getDepth() > 0 &&
        itsExecutionStack.peek(0) instanceof ByteFISTreader) {

      itsFileOffset = itsExecutionStack.peekInt(0);
      itsInput = (ByteFISTreader)itsExecutionStack.pop();
      itsPendingC = itsExecutionStack.popInt();
    } else {
      itsInput = null;
      itsFileOffset = -1;
      itsPendingC = -1;
    }
    return returnedInput;
  }

  /**
    Pushes a file stream onto the execution stack.
  */
  public void pushFile(ByteFISTreader f, int offset) {
    itsExecutionStack.push(itsPendingC);
    itsExecutionStack.push(itsInput, itsFileOffset);
    itsInput = f;
    itsFileOffset = offset;
    itsPendingC = -1;
  }

  public void pushFile(ByteFISTreader f) {
    pushFile(f, -1);
  }

  /**
    Gets the current file stream.  Since multiple files can be
    opened, this would be the "top" file.
  */
  public ByteFISTreader getCurrentFile() {
    return itsInput;
  }

  public int getCurrentFileOffset() {
    return itsFileOffset;
  }

  public void filePivot() {
  }

  /**
    Sets or clears a named flag.
  */
  public void setFlag(String key, boolean value) {
    if (value) {
      if (!itsFlags.contains(key)) {
        itsFlags.addElement(key);
      }
    } else {
      itsFlags.removeElement(key);
    }
  }

  public boolean getFlag(String key) {
    return itsFlags.contains(key);
  }

  /**
    Stores a named piece of ad-hoc state.
  */
  public void setCurrent(String key, Object value) {
    itsCurrents.put(key, value);
  }

  public Object getCurrent(String key) {
    return itsCurrents.get(key);
  }

  public Object takeCurrent(String key) {
    Object o = itsCurrents.get(key);
    itsCurrents.remove(key);
    return o;
  }

  public void register(Object o) {
  }

  public void loopBegin() {
    itsLoops++;
  }

  public void loopEnd() {
    itsLoops--;
  }

  public void setExit() {
    if (itsLoops <= 0) {
      System.out.println("EXIT NOT IN LOOP!!!");
      return;
    }
    if (itsExit) {
    }
    itsExit = true;
  }

  public boolean takeExit() {
    boolean x = itsExit;
    itsExit = false;
    return x;
  }

  public void exec(FISTpsArray a) {
    for (int i = 0; i < a.length(); i++) {
      Object o = a.get(i);
      if (o instanceof FISTpsOp) {
        FISTpsOp op = (FISTpsOp)o;
        op.perform(this);
      } else {
        push(o);
      }
    }
  }

  /**
    Goes through the exec engine
  */
  public void perform(Object o) {
    if (o instanceof FISTpsOp) {
      FISTpsOp op = (FISTpsOp)o;
      op.perform(this);
    } else if (o instanceof FISTpsArray && ((FISTpsArray)o).getExec()) {
      exec((FISTpsArray)o);
    } else {
      push(o);
    }
  }

  public boolean noOp(String opName) {
    return false;
  }

  public void process(ByteFISTreader rdr) {
    pushFile(rdr);
    readPs();
    popFile();
  }

  public void defineResource(Object category, Object key, Object instance) {
    Hashtable h = (Hashtable)itsResources.get(category);
    if (h == null) {
      h = new Hashtable();
      itsResources.put(category, h);
    }
    h.put(key, instance);
  }

  public void undefineResource(Object category, Object key) {
    Hashtable h = (Hashtable)itsResources.get(category);
    if (h != null) {
      h.remove(key);
    }
  }

  public Object findResource(Object category, Object key) {
    System.out.println("FIND RES category="+category+" key="+key);
    Object ret = null;
    Hashtable h = (Hashtable)itsResources.get(category);
    if (h != null) {
      ret = h.get(key);
    }
    System.out.println("inst="+ret);
    return ret;
  }

  public Hashtable findAllResources(Object category) {
    return (Hashtable)itsResources.get(category);
  }

  public FISTpsFilter makeFilter(String filterName) {
    return null;
  }

  public void registerFont(Object key, Hashtable fontDict) {
  }

  public Hashtable findFont(Object key) {
    return null;
  }

  public Hashtable getInternalDict() {
    if (itsInternalDict == null) {
      itsInternalDict = new Hashtable();
    }
    return itsInternalDict;
  }

  public int readStreamByte() {
    int c = itsPendingC;
    if (c >= 0) {
      itsPendingC = -1;
    } else {
      c = readC();
    }
    return c;
  }

  /**
    Pushes back one byte to be returned by the next read, unless a
    byte is already pending.
  */
  public void unreadStreamByte(int c) {
    if (c >= 0 && itsPendingC < 0) {
      itsPendingC = c;
    }
  }

  public void pendToken(StringBuffer token) {
    int c = readName(token);
    itsPendingC = c;
    itsPendingToken = new String(token);
  }

  public FISTpsImaging getModel() {
    return itsModel;
  }
  public void pushModel() {
    itsModelStack.push(itsModel);
    itsModel = newModel(itsModel);
  }
  public void popModel() {
    itsModel = (FISTpsImaging)itsModelStack.pop();
  }
  public FISTpsGraphics getOutput() {
    return itsOutput;
  }
  public void manage(Object o) {
    if (o instanceof FISTobj) {
      ref((FISTobj)o);
    }
  }

  /* END INTERFACE FISTpsReader */

  /* BEGIN INTERFACE REF */

  /**
    Releases the references and state held by this reader.
  */
  protected void localDestroy() {
    itsInput = null;
    itsProgress = null;
    itsPreScan = null;
    if (itsExecutionStack != null) {
      itsExecutionStack.clear();
      itsExecutionStack = null;
    }
    if (itsOperandStack != null) {
      itsOperandStack.clear();
      itsOperandStack = null;
    }
    if (itsDictionaryStack != null) {
      for (int i = 0; i < itsDictionaryStack.size(); i++) {
        Hashtable h = (Hashtable)itsDictionaryStack.elementAt(i);
        if (h != null) {
          h.clear();
        }
      }
      itsDictionaryStack.removeAllElements();
      itsDictionaryStack = null;
    }
    itsNull = null;
    if (itsFlags != null) {
      itsFlags.removeAllElements();
      itsFlags = null;
    }
    if (itsCurrents != null) {
      itsCurrents.clear();
      itsCurrents = null;
    }
    if (itsResources != null) {
      itsResources.clear();
      itsResources = null;
    }
    if (itsInternalDict != null) {
      itsInternalDict.clear();
      itsInternalDict = null;
    }
    itsModel = null;
    if (itsModelStack != null) {
      itsModelStack.removeAllElements();
      itsModelStack = null;
    }
    itsOutput = null;
    super.localDestroy();
  }

  /* END INTERFACE REF */

}
