/*
 * Binds an already inflated root View to annotated fields and offers visibility helpers for views.
 * inject(Context, View) stores the context in a static field shared by all instances, then runs
 * injectView. injectView reflects over the runtime class's own declared fields and fills each
 * @ViewID field with the view found under that id. Subclasses decide through
 * isForActivityContentView whether the root also becomes the Activity's content view. Finder
 * chooses whether the lookup starts from a View or an Activity.
 */
package com.obdera.chinaacc.ebook.exam.model.inject;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.reflect.Field;
import java.util.Observable;

/**
 * Fragment View 的自动配置
 */
public abstract class FragmentInjectManager extends Observable {
    private View mRoot;
    /**
     * Static, so every instance and subclass sees the context passed to the latest inject call.
     */
    protected static Context mContext;

    private void setRoot(View root) {
    	mRoot = root;
    }

    public View inject(Context context, View root) {
    	mContext = context;
    	setRoot(root);
    	if (mRoot != null) {
    		injectView(mRoot);

            // The context needs to be an Activity only when the subclass answers true; a null root
            // skips injection and is returned as is.
            if (isForActivityContentView()) {
                ((Activity) context).setContentView(mRoot);
            }
        }
        return mRoot;
    }

    public void gone(View... views) {
       setVisibility(View.GONE, views);
    }

    public void visble(View... views) {
       setVisibility(View.VISIBLE, views);
    }

    public void invisble(View... views) {
       setVisibility(View.INVISIBLE, views);
    }

    private void setVisibility(int viewType, View... views) {
        if (views == null || views.length <= 0) {
            return;
        }
        for (View v : views) {
            v.setVisibility(viewType);
        }
    }

    public boolean isShown(View v) {
        return v.isShown();
    }

    protected abstract boolean isForActivityContentView();

    /**
     * 注入View
     */
    public void injectView(View v) {
    	inject(this, v, Finder.VIEW);
    }

    /**
     * 注入
     */
    public void inject(Object target, Object resource, Finder finder) {
    	if (target == null) {
    		return;
    	}
        // Only fields declared by the target's runtime class are seen; @ViewID fields in a
        // superclass are left untouched.
        Field[] fields = target.getClass().getDeclaredFields();
        if (fields == null || fields.length <= 0) {
            return;
        }
        for (Field field : fields) {
            if (field.isAnnotationPresent(ViewID.class)) {
                ViewID annotation = field.getAnnotation(ViewID.class);
                try {
                    field.setAccessible(true);
                    // An id that is not found yields null, which is stored without error; a view
                    // whose type does not match the field makes set throw
                    // IllegalArgumentException, rethrown with the id.
                    field.set(target, finder.find(resource, annotation.value()));
                } catch (IllegalArgumentException e) {
                    throw new RuntimeException("IllegalArgumentException, View for id=" + annotation.value(), e);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("IllegalAccessException, View for id=" + annotation.value(), e);
                }
            }
        }
    }

    /**
     * 注入Activity
     */
    public void injectActivity(Activity a) {
    	inject(a, a, Finder.ACTIVITY);
    }

    public enum Finder {
        VIEW {
            @Override
            public View find(Object resource, int id) {
                return ((View) resource).findViewById(id);
            }
        },
        ACTIVITY {
            @Override
            public View find(Object resource, int id) {
                return ((Activity) resource).findViewById(id);
            }
        };
        public abstract View find(Object resource, int id);
    }
}
