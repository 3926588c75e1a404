package game.syronor.kemcoad;

/**
 * Told by syronorAd after each language's ad list has been refreshed.
 */
public interface syronorAdCallbackInterface {
    void adUpLoad(int language);
}
