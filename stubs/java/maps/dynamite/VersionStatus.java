// Stand-in for Play services dynamite (DynamiteModule.VersionPolicy.SelectionResult): the local and
// remote module versions seen and the one chosen: -1 local, 1 remote, 0 none.
package maps.dynamite;

public class VersionStatus {

    public int localVersion = 0;
    public int remoteVersion = 0;
    public int selection = 0;
}
