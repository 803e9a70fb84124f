// Stand-in for the Android support library's FragmentManager: hands on to the framework's.
package android.support.v4.app;

public class FragmentManager {

    private final android.app.FragmentManager manager;

    /**
     * Built around a given framework manager here, whereas the library's FragmentManager is
     * abstract and cannot be constructed.
     */
    public FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    public Fragment findFragmentById(int id) {
        return (Fragment) manager.findFragmentById(id);
    }

    public void popBackStack() {
        manager.popBackStack();
    }

    public void popBackStack(String name, int flags) {
        manager.popBackStack(name, flags);
    }

    public void addOnBackStackChangedListener(OnBackStackChangedListener listener) {
        manager.addOnBackStackChangedListener(listener);
    }

    public interface OnBackStackChangedListener extends android.app.FragmentManager.OnBackStackChangedListener {
    }
}
