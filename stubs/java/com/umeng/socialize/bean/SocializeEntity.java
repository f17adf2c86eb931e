// Stand-in for the Umeng social SDK (sign-in and share service): the entity a service call reports
// on; it names the service descriptor.
package com.umeng.socialize.bean;

public class SocializeEntity {
    public final String mDescriptor;

    public SocializeEntity(String descriptor) {
        this.mDescriptor = descriptor;
    }
}
