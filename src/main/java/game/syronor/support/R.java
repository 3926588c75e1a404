package game.syronor.support;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int supportlib_version = 2131624115;

        private string() {
        }
    }
}
