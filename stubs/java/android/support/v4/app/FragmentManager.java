// Stand-in for the support library's android.support.v4.app.FragmentManager: Glide 3 names it in its method types; with AndroidX only, Glide takes its android.app path.
package android.support.v4.app; public abstract class FragmentManager {}
