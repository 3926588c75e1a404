package game.syronor.sendmail;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int sm_button_cancel = 2131624106;
        public static final int sm_button_faq = 2131624107;
        public static final int sm_button_inquiry = 2131624108;
        public static final int sm_dialog_body = 2131624109;
        public static final int sm_dialog_title = 2131624110;
        public static final int sm_faq_url = 2131624111;
        public static final int sm_mail_body = 2131624112;
        public static final int sm_version = 2131624113;

        private string() {
        }
    }
}
