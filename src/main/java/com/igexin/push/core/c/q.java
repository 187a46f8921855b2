/*
 * Subclass of com.igexin.push.b.d whose a() passes two values through f's static helpers, then
 * calls b_2.a().
 */
package com.igexin.push.core.c;

class q extends com.igexin.push.b.d
{
  final f a;

  q(f owner)
  {
    super();
    a = owner;
  }

  @Override
  public void a()
  {
      f.access$2400(f.a(), this.c, 1, com.igexin.push.f.d.a(String.valueOf(com.igexin.push.core.g.r).getBytes()));
      f.access$2400(f.a(), this.c, 20, f.access$2500(this.a, String.valueOf(com.igexin.push.core.g.s)));
    com.igexin.push.f.b_2.a();
  }
}
