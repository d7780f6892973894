package androidx.databinding;

// Stands in for the interface the data-binding compiler generates (no binding adapters here).
public interface DataBindingComponent {
}
