// Stand-in for the obfuscated nineoldandroids animation library: AnimatorListenerAdapter.
package com.nineoldandroids.a;

public abstract class b_2 implements a_2.a_3 {

    @Override
    public void a(a_2 animation) {
    }

    @Override
    public void b(a_2 animation) {
    }

    @Override
    public void c(a_2 animation) {
    }

    @Override
    public void d(a_2 animation) {
    }
}
