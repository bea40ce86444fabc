// What the data-binding compiler would generate for the app: this build runs without it.
package androidx.databinding;

/**
 * Declares no members, so bindings get no component-supplied adapters through it.
 */
public interface DataBindingComponent {
}
