/*
 * Empty subclass of HsuData that HsuData.Get returns for nonzero tags.
 */
package com.cybezo.rtsp.data.test;

import com.cybezo.rtsp.data.test2.HsuData;

public class HsuData2 extends HsuData {
}
