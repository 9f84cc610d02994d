package androidx.databinding;

/**
 * What data binding generates for an app without binding adapters: an empty component.
 */
public interface DataBindingComponent {
}
