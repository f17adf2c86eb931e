// Stand-in for the Umeng update service: the update offered (the stand-in never offers one).
package com.umeng.update;

public class UpdateResponse {
}
