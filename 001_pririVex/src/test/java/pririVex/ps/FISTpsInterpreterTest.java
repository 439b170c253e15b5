package pririVex.ps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import org.junit.Test;
import pririVex.StdByteFISTreader;

/** The PostScript stack rules that fonts, CMaps and PDF content rest on. */
public class FISTpsInterpreterTest {
  private static BaseFISTpsReader run(String ps) {
    BaseFISTpsReader r = new BaseFISTpsReader() {};
    r.process(new StdByteFISTreader(new StringBuffer(ps)));
    return r;
  }

  @Test
  public void arithmeticKeepsIntegersAndWidensToReals() {
    BaseFISTpsReader r = run("3 4 add 10 3.5 sub -7 2 idiv 5 neg abs 2.4 ceiling 90 0 atan");
    assertEquals(90.0, r.popDouble(), 1e-9);
    assertEquals(3.0, r.popDouble(), 1e-9);
    assertEquals(new Integer(5), r.pop());
    assertEquals(new Integer(-3), r.pop());
    assertEquals(new Double(6.5), r.pop());
    assertEquals(new Integer(7), r.pop());
    assertEquals(0, r.getDepth());
  }

  @Test
  public void arraysShareElementsAndStoreFromTheStack() {
    BaseFISTpsReader r = run("/a [ 1 2 3 4 ] def a 1 2 getinterval 0 99 put a aload pop "
        + "7 8 2 array astore length count");
    assertEquals(5, r.popInt());
    assertEquals(2, r.popInt());
    assertEquals(4, r.popInt());
    assertEquals(3, r.popInt());
    assertEquals(99, r.popInt());
    assertEquals(1, r.popInt());
  }

  @Test
  public void dictionariesAndTheDictionaryStack() {
    BaseFISTpsReader r = run("<< /x 1 /y (s) >> begin /z x 41 add def currentdict end "
        + "countdictstack /z where");
    assertEquals(false, r.popBool());
    assertEquals(3, r.popInt());
    Hashtable d = r.popDict();
    assertEquals(42, r.getInt(d, "z"));
    assertEquals("s", r.getString(d, "y").toString());
  }

  @Test
  public void marksCountAndClear() {
    BaseFISTpsReader r = run("0 mark 1 2 3 counttomark 9 mark 5 6 cleartomark "
        + "mark 0 1 3 { } for (AB) { } forall add counttomark 7 2 roll cleartomark");
    assertEquals(5, r.popInt());
    assertEquals(131, r.popInt());
    assertEquals(9, r.popInt());
    assertEquals(3, r.popInt());
    assertTrue(r.peek(3) instanceof FISTpsMark);
    assertEquals(5, r.getDepth());
  }

  @Test
  public void bindFixesOperatorsAtDefinitionTime() {
    BaseFISTpsReader r = run("/f { 1 { add } repeat } bind def /g { add } def "
        + "/add { mul } def 2 3 f 2 3 g");
    assertEquals(6, r.popInt());
    assertEquals(5, r.popInt());
  }

  @Test
  public void stringOctalEscapesTakeOneToThreeDigits() {
    BaseFISTpsReader r = run("(\\1)(A\\101\\60)");
    assertEquals("AA0", r.pop().toString());
    assertEquals("\u0001", r.pop().toString());
    assertEquals(0, r.getDepth());
  }

  @Test
  public void readhexstringFlagsAFilledStringTrue() {
    BaseFISTpsReader r = run("currentfile 2 string readhexstring 41 42 currentfile 4 string readhexstring 4");
    assertEquals(false, r.popBool());
    assertEquals("@", r.pop().toString());
    assertEquals(true, r.popBool());
    assertEquals("AB", r.pop().toString());
  }
}
