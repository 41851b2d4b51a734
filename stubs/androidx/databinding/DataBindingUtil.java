// Stand-in for androidx.databinding.DataBindingUtil: the served databinding-runtime needs the
// data-binding compiler of the Android Gradle plugin. bind(View) returns the binding class that the
// compiler generates for the layout named by the root view's tag ("layout/<name>_0").
package androidx.databinding;

import android.view.View;

public class DataBindingUtil {

    @SuppressWarnings("unchecked")
    public static <T> T bind(View root) {
        Object tag = root.getTag();
        if (!(tag instanceof String) || !((String) tag).startsWith("layout/")) {
            throw new IllegalArgumentException("View is not a binding layout");
        }
        String layout = ((String) tag).substring("layout/".length(), ((String) tag).lastIndexOf('_'));
        StringBuilder name = new StringBuilder();
        for (String part : layout.split("_")) {
            name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
        }
        try {
            Class<?> binding = Class.forName(root.getContext().getPackageName() + ".databinding." + name + "Binding");
            return (T) binding.getMethod("bind", View.class).invoke(null, root);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("View is not a binding layout. Tag: " + tag, e);
        }
    }
}
