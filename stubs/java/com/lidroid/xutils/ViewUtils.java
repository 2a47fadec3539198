/* stubs/: a small working replacement of the xUtils 2 library (not served here), written from the app's calls. */
package com.lidroid.xutils;

import android.app.Activity;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnRadioGroupCheckedChange;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Sets the activity's annotated fields to their views and binds its annotated methods as the views' listeners. */
public class ViewUtils {

    public static void inject(Activity activity) {
        Class<?> cls = activity.getClass();
        for (Field field : cls.getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject != null) {
                field.setAccessible(true);
                try {
                    field.set(activity, activity.findViewById(inject.value()));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        for (Method method : cls.getDeclaredMethods()) {
            method.setAccessible(true);
            OnClick click = method.getAnnotation(OnClick.class);
            for (int id : click == null ? new int[0] : click.value()) {
                activity.findViewById(id).setOnClickListener(v -> call(method, activity, v));
            }
            OnItemClick item = method.getAnnotation(OnItemClick.class);
            for (int id : item == null ? new int[0] : item.value()) {
                ((AdapterView<?>) activity.findViewById(id)).setOnItemClickListener(
                        (parent, v, position, rowId) -> call(method, activity, parent, v, position, rowId));
            }
            OnRadioGroupCheckedChange group = method.getAnnotation(OnRadioGroupCheckedChange.class);
            for (int id : group == null ? new int[0] : group.value()) {
                ((RadioGroup) activity.findViewById(id)).setOnCheckedChangeListener(
                        (g, checkedId) -> call(method, activity, g, checkedId));
            }
            OnCompoundButtonCheckedChange button = method.getAnnotation(OnCompoundButtonCheckedChange.class);
            for (int id : button == null ? new int[0] : button.value()) {
                ((CompoundButton) activity.findViewById(id)).setOnCheckedChangeListener(
                        (b, checked) -> call(method, activity, b, checked));
            }
        }
    }

    private static void call(Method method, Object target, Object... args) {
        try {
            method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }
}
