// Stand-in for the im.quar autolayout library: marks a view class whose sizes are scaled like the library's auto layouts.
package im.quar.autolayout;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface AutoLayoutSimple {
}
