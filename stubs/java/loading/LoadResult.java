// Stand-in for Play services dynamite (the outcome handed to a module loader's result callback).
package loading;

public class LoadResult {
}
