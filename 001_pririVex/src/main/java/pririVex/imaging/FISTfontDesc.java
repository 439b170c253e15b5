package pririVex.imaging;

/**
 * Three boolean font traits: fixed pitch, serif and script.
 */
public interface FISTfontDesc {
    public boolean getFixedPitch();
    public boolean getSerif();
    public boolean getScript();
}
