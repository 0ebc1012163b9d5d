// Stand-in for the framework's FragmentSetArray: the key fragments a secure image is built from.
package com.platform7.securecrypto;

import java.util.ArrayList;

public class FragmentSetArray extends ArrayList<FragmentType>
{
}
