/*
 * Like the fragment variant, but it builds its own root. inject reads a @ViewLayout annotation on
 * the subclass and inflates that layout with no parent. It then fills each @ViewID field of the
 * subclass from that root, and optionally installs the root as the Activity content view. The
 * context goes into a static field shared by every instance. injectActivity runs the same field
 * lookup against an Activity through the ACTIVITY Finder.
 */
package com.obdera.chinaacc.ebook.exam.model.inject;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.util.Observable;

/**
 * View、Acitivty的自动配置
 */
public abstract class InjectManager extends Observable {
    private View mRoot;
    protected static Context mContext;


    /**
     * Only annotations declared directly on the runtime class count, and the first ViewLayout
     * found is used. Without one, mRoot keeps its previous value, which is null on a fresh
     * instance.
     */
    private void initRoot(Context context) {
        Annotation[] annos = this.getClass().getDeclaredAnnotations();
        if (annos == null || annos.length <= 0) {
            return;
        }

        for (Annotation anno : annos) {
            if (anno.annotationType() == ViewLayout.class) {
                ViewLayout l = (ViewLayout) anno;
                // A null parent means the inflated layout is attached nowhere, so callers must add
                // the returned root themselves.
                mRoot = View.inflate(context, l.value(), null);
                break;
            }
        }
    }

    public View inject(Context context) {
    	mContext = context;
    	initRoot(context);
    	// When no layout was found, no injection happens and inject returns null.
    	if (mRoot != null) {
    		injectView(mRoot);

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
        // Reflection sees only fields declared in the target's own class, so @ViewID fields must
        // sit in the concrete subclass.
        Field[] fields = target.getClass().getDeclaredFields();
        if (fields == null || fields.length <= 0) {
            return;
        }
        for (Field field : fields) {
            if (field.isAnnotationPresent(ViewID.class)) {
                ViewID annotation = field.getAnnotation(ViewID.class);
                try {
                    field.setAccessible(true);
                    // A missing id stores null; a found view of the wrong type makes set fail, and
                    // the error is rethrown carrying the id.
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
    	// The Activity is both the object whose fields are filled and the source searched, so its
    	// fields get views from its current content view.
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
