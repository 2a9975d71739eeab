/*
 * Holds bundle key strings for third-party data. Each key is prefixed with this class's fully
 * qualified name to keep it apart from keys built elsewhere. The class is abstract and only
 * carries constants.
 */
package app.dialogs;

public abstract class ThirdPartyExtras {

		public static final String TYPE_KEY			  = ThirdPartyExtras.class.getName()+".extra.KEY_3ND_PARTY_TYPE";
		public static final String PUBLIC_KEY			= ThirdPartyExtras.class.getName()+".extra.KEY_3ND_PARTY_PUBLIC";
		public static final String VERIFY_KEY			= ThirdPartyExtras.class.getName()+".extra.KEY_3ND_PARTY_VERIFY";
		public static final String TXID_KEY 			= ThirdPartyExtras.class.getName()+".extra.KEY_3ND_PARTY_TXID";
}
