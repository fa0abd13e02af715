// Stand-in for the GDT ad SDK's ADSize: serves no ads (see README).
package com.qq.e.ads.banner;

public enum ADSize {
	BANNER
}
