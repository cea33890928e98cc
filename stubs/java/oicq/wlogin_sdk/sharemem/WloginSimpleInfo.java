// Stand-in for the QQ sign-in SDK's WloginSimpleInfo (sign-in service): basic profile of a
// signed-in account.
package oicq.wlogin_sdk.sharemem;

public class WloginSimpleInfo {
    public byte[] _nick;
}
