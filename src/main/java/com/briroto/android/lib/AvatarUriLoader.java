/*
 * Supplies contact avatars for URIs in the person scheme set by the constructor: load turns the
 * URI into a contact id and asks the contacts provider for that contact's avatar.
 */
package com.briroto.android.lib;

import com.briroto.android.core.GCommon;
import com.briroto.android.hal.GContactsProvider;

public class AvatarUriLoader extends SchemeContentProvider {

	public GContactsProvider avatarProvider; 
	
	public AvatarUriLoader(GContactsProvider avatarProvider) {
		this.avatarProvider = avatarProvider;
		this.setScheme(PersonImpl.personSchema());
	}
	
	@Override
	public GCommon load(GUri uri) {
		try {
			long contactId = PersonImpl.personIdFromUri(uri);
			if(-1 == contactId){
				return null;
			}
			return avatarProvider.loadAvatar(contactId);
		} catch (Exception e) {
			Debug.ex(e, false);
		}
		return null;
	}

}
