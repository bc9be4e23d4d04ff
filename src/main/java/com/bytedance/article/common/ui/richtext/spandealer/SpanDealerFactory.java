/*
 * A lazily created single instance applies every span described by a RichContent to a Spannable.
 * dealSpans reflects over RichContent's declared fields, and for each List field marked with
 * SpanAnnotation it passes each element to a dealer of the annotation's parserType. Dealers are
 * built by reflection on first use and cached by the element's runtime class, so later calls reuse
 * them.
 */
package com.bytedance.article.common.ui.richtext.spandealer;

import android.text.Spannable;
import android.text.TextUtils;

import com.bytedance.article.common.ui.richtext.model.RichContent;
import com.bytedance.article.common.ui.richtext.model.RichContentOptions;
import com.bytedance.article.common.ui.richtext.model.SpanAnnotation;
import com.ss.android.common.util.Singleton;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;

public class SpanDealerFactory {
    private static Singleton<SpanDealerFactory> sInstance = new Singleton<SpanDealerFactory>() {
        @Override
        protected SpanDealerFactory create() {
            return new SpanDealerFactory();
        }
    };

    /**
     * The key is the element class, not the dealer class, so two annotated fields holding the same
     * element class share whichever dealer was created first.
     */
    private HashMap<Class<?>, ISpandealer> mDealerMap;

    private SpanDealerFactory(){
        mDealerMap = new HashMap<Class<?>, ISpandealer>();
    }

    public static SpanDealerFactory inst(){
        return sInstance.get();
    }

    public void dealSpans(Spannable spannable, RichContent richContent) {
        dealSpans(spannable, richContent, null);
    }

    public void dealSpans(Spannable spannable, RichContent richContent, RichContentOptions options){
        // Empty text or null content makes no change.
        if (TextUtils.isEmpty(spannable) || richContent == null)
            return;

        Field[] fields = RichContent.class.getDeclaredFields();
        if (fields == null || fields.length <= 0)
            return;

        for (Field field : fields){
            SpanAnnotation annotation = field.getAnnotation(SpanAnnotation.class);
            if (annotation != null){
                Class<?> clazz = annotation.parserType();
                // Fields may be private, so access is forced before reading them.
                if (!field.isAccessible())
                    field.setAccessible(true);
                if (List.class.isAssignableFrom(field.getType())){
                    try {
                        List list = (List) field.get(richContent);
                        // A null list skips that field, and a parserType that is not an
                        // ISpandealer makes every element a no-op.
                        if (list == null)
                            continue;

                        int size = list.size();
                        for (int i = 0; i < size; i++){
                            Object elem = list.get(i);
                            if (ISpandealer.class.isAssignableFrom(clazz)){
                                ISpandealer dealer = mDealerMap.get(elem.getClass());
                                if (dealer == null) {
                                    // parserType needs an accessible no-argument constructor. If
                                    // newInstance fails, control jumps to the catch below and the
                                    // rest of that field's list is abandoned.
                                    dealer = (ISpandealer) clazz.newInstance();
                                    mDealerMap.put(elem.getClass(), dealer);
                                }

                                // The three-argument overload is always used here, with options
                                // possibly null.
                                dealer.deal(spannable, elem, options);
                            }

                        }
                    } catch (Exception e) {
                        // Exceptions are only printed, and the loop continues with the next field.
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
