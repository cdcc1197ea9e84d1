// Stand-in for Fragmentation's ISupportFragment (not served): a fragment that SupportActivity can
// load as a root and that takes back presses first.
package me.yokeyword.fragmentation;

public interface ISupportFragment {

    /** Returns true when the back press was handled here. */
    boolean onBackPressedSupport();
}
