// Stand-in for Matisse (com.zhihu.matisse): the system picker draws its own thumbnails, so the engine has
// nothing to load; only the members this app calls.
package com.zhihu.matisse.engine.impl;

public class GlideEngine {
}
