// Stand-in for the support library's android.support.v4.app.FragmentActivity: Glide 3 names it in its method types; with AndroidX only, Glide takes its android.app path.
package android.support.v4.app; public class FragmentActivity extends android.app.Activity { public FragmentManager getSupportFragmentManager() { return null; } }
