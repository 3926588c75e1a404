package androidx.lifecycle.viewmodel.savedstate;

/** Resource IDs used by androidx.lifecycle.viewmodel.savedstate. */
public final class R {
  private R() {}

  public static final class id {
    private id() {}

    /** Resource ID for androidx.viewmodel.savedstate:view_tree_view_model_store_owner. */
    public static final int view_tree_view_model_store_owner = 0x7f0900d6;
  }
}
