package app.screens;

/**
 * Adds only the DetailScreen type to BaseResultActivity and declares no members.
 */
public abstract class SecureResultActivity extends BaseResultActivity implements DetailScreen {
}
