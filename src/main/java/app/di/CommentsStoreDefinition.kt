package app.di

import nl.teltetro.data.comments.CommentMediaItemDefaults

internal object CommentsStoreDefinition : (m.a.c.m.a, m.a.c.j.a) -> CommentMediaItemDefaults {
    /**
     * Takes nothing from the scope, and new defaults are built on each invocation.
     */
    override fun invoke(scope: m.a.c.m.a, parameters: m.a.c.j.a) = CommentMediaItemDefaults()
}
