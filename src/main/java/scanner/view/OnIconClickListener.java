package scanner.view;

/** Set on the ViewFinderView; a tap on its icon toggles the torch. */
public interface OnIconClickListener {
}
