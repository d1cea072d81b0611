package android.support.v7.internal.a;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * Per-mode object bound to owner a. Its methods only act while a.a still points to this instance,
 * so a stale instance that has already finished does nothing.
 */
public class m extends android.support.v7.c.a_2 implements android.support.v7.internal.view.menu.j {
    final i a;
    private final Context b;
    private android.support.v7.c.b d;
    private final android.support.v7.internal.view.menu.i c;
    private WeakReference e;

    public m(i owner, Context context, android.support.v7.c.b callback) {
        super();
        this.a = owner;
        this.b = context;
        this.d = callback;
        // The menu is built with a(1) and handed this instance, whose a(menu, item) and a(menu)
        // overrides answer it.
        this.c = (new android.support.v7.internal.view.menu.i(context)).a(1);
        this.c.a(this);
    }

    @Override
    public MenuInflater a() {
        return new android.support.v7.internal.view.f(this.b);
    }

    @Override
    public Menu b() {
        return this.c;
    }

    @Override
    public void c() {
        // Finishing only applies to the current instance; a second call finds a.a cleared and
        // returns.
        if(this.a.a == this) {
            // When i.b(...) is false, the callback is parked on the owner and not called here.
            if(!i.b(this.a.D, this.a.E, false)) {
                this.a.b_3 = this;
                this.a.c = this.d;
            } else {
                this.d.a(this);
            }

            // Clearing d makes later menu callbacks return false or do nothing.
            this.d = null;
            this.a.j(false);
            this.a.q.d();
            this.a.p.a().sendAccessibilityEvent(32);
            this.a.n.d(this.a.d);
            this.a.a = null;
        }
    }

    @Override
    public void d() {
        if(this.a.a == this) {
            // g() and h() always come in pairs; the finally runs h() even if the callback throws.
            this.c.g();

            try {
                this.d.b(this, this.c);
            } finally {
                this.c.h();
            }

        }
    }

    public boolean e() {
        this.c.g();

        boolean result;
        try {
            result = this.d.a(this, this.c);
        } finally {
            this.c.h();
        }

        return result;
    }

    @Override
    public CharSequence f() {
        return this.a.q.b();
    }

    @Override
    public CharSequence g() {
        return this.a.q.c();
    }

    @Override
    public void a(int resId) {
        // a(int) routes to b(CharSequence), and b(int) to a(CharSequence).
        this.b(this.a.j.getResources().getString(resId));
    }

    @Override
    public void b(int resId) {
        this.a(this.a.j.getResources().getString(resId));
    }

    @Override
    public void b(CharSequence text) {
        this.a.q.a(text);
    }

    @Override
    public void a(CharSequence text) {
        this.a.q.b(text);
    }

    @Override
    public void a(boolean enabled) {
        super.a(enabled);
        this.a.q.a(enabled);
    }

    @Override
    public boolean h() {
        return this.a.q.f();
    }

    @Override
    public void a(View view) {
        this.a.q.d(view);
        // Held weakly so this object does not keep the view alive; i() then returns null.
        this.e = new WeakReference(view);
    }

    @Override
    public View i() {
        return this.e != null?(View)this.e.get():null;
    }

    @Override
    public boolean a(android.support.v7.internal.view.menu.i menu, MenuItem item) {
        return this.d != null?this.d.a(this, item):false;
    }

    @Override
    public void a(android.support.v7.internal.view.menu.i menu) {
        if(this.d != null) {
            this.d();
            this.a.q.a();
        }

    }
}
