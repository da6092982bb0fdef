/*
 * Stand-in for ContactStruct of the third-party a_vcard library, whose jar no registry here
 * serves. Used by com.mf.kit.CardInfo.getVCardContactStruct, which only creates an empty one.
 */
package a_vcard.android.syncml.pim.vcard;

public class ContactStruct {
	public ContactStruct() {
	}
}
