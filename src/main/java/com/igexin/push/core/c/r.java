package com.igexin.push.core.c;

class r extends com.igexin.push.b.d
{
  final f a;

  r(f owner)
  {
    super();
    a = owner;
  }

  @Override
  public void a()
  {
      f.access$2300(f.a(), this.c, 2, com.igexin.push.core.g.z);
    String str = com.igexin.push.f.b_2.c();
    if ((str == null) || (str.length() <= 5))
    {
      com.igexin.push.f.b_2.e();
    }
  }
}
