// Stands in for the web framework's transactional REST filter, whose name keys the request's database session.
package jetbrains.mps.webr.rpc.rest.filter.runtime

class TransactionalResourceFilter
