/*
 * Holds a fixed lookup table keyed by the package name and by .so entry paths, each mapped to a
 * 64-character string.
 */
package com.solroro.thepalacemuseumdaily.by20251020

val myHashes = mapOf<String,String>(
    "com.solroro.thepalacemuseumdaily" to "734j976if27642f3133gjg1kj12i50ij1j9i3887h18g0h028j496h2210829f95",
    "lib/arm64-v8a/libtnet-3.1.14.so" to "7f7i4jh7ih64215i9ifh1fjh7k48h3j6jfjgf90ijgj2590439ij256j61711643",
    "lib/arm64-v8a/libumeng-spy.so" to "0ff95f4f301ji4hf59gj61i04h6j116k0f13i4f5369428f6j54jjh388jjkjk50",
    "lib/armeabi/libumeng-spy.so" to "04i426fhgii3758f83if117f1gi4gkjfi18i761jh6h973igk23g75810ii1hk80",
    "lib/armeabi/libwebpbackport.so" to "jkh1h4jk218343g65kh652hj9j181861f272276j88936813fk77f008511gkhi8",
    "lib/arm64-v8a/libweibosdkcore.so" to "gj4017f20k663ff0g29f7jfj785ik3j86760j5k9g0h8250i21410hi99i9jf214",
    "lib/armeabi/libweibosdkcore.so" to "k01673359f98h632gg5i335hf5h299ghf1501f542h3jkh3264f177jfk0jjg98h",
    "lib/armeabi-v7a/libtnet-3.1.14.so" to "1gf411g47513000jj0i84jj7g9ki2428789f97jfj83768g955g1fk9g052f5hhg",
    "lib/armeabi-v7a/libumeng-spy.so" to "78058472g28kj1h7i0fj127fj34875f6933560854333f94103i7hk3k96fg6028",
    "lib/armeabi-v7a/libweibosdkcore.so" to "7474ghg5ij07g4hf5i0159g59g8854444333180140h59fjg30j43jgh686979j1",
    "lib/armeabi/libtnet-3.1.14.so" to "9fkfi7kk50g0i2g5f98j75686182hj6440if6238138h4gii1h779f2i69kjhgk7",
)
