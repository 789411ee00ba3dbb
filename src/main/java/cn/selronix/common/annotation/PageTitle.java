/*
 * Class annotation read at runtime by BaseActivity.setContentView, which adds a navigation bar
 * with this title and, by default, a back button.
 */
package cn.selronix.common.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PageTitle {
    String title() default "";
    boolean showBack() default true;
}
