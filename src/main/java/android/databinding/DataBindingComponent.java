package android.databinding;

/**
 * The component interface the data binding compiler writes into an app. This app declares no
 * binding adapters that need a component, so it is empty.
 */
public interface DataBindingComponent {
}
